/*
 * Reuses CloudClothesRVAdapter unchanged; only the constructor's parameter type differs.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页人气单品：与云衣服相同的卡片，点击打开衣服详情
 */
public class RenQiDanPinAdapter extends CloudClothesRVAdapter {

    @SuppressWarnings("unchecked")
    public RenQiDanPinAdapter(Context context, List<Map<String, String>> data) {
        // The raw List cast passes the map list to the parent constructor unchecked.
        super(context, (List) data);
    }
}
