/*
 * Maps each evaluated item's name, its price with a ¥ sign, and a line with size and quantity onto
 * the three text slots of TextRowAdapter.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 评价界面的商品列表
 */
public class GoodsEvaListAdapter extends TextRowAdapter<String> {

    public GoodsEvaListAdapter(Context context, List<Map<String, String>> data) {
        super(context, data);
    }

    @Override
    protected String[] texts(Map<String, String> item) {
        return new String[]{item.get("goodname"), "¥" + item.get("goodprice"),
                "尺码：" + item.get("goodsize") + "    数量：" + item.get("goodnumb")};
    }
}
