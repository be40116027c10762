/*
 * Shows the same tags as ClothesTypeFlowAdapter but reads "first_name". key is set right after
 * super, before any tag view is built.
 */
package com.teltador.xingdyg.adapter.flowlayout;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 标签：显示分类的first_name
 */
public class ClothesTypeTypeFlowAdapter extends ClothesTypeFlowAdapter {

    public ClothesTypeTypeFlowAdapter(Context context, List<Map<String, String>> datas) {
        super(context, datas);
        key = "first_name";
    }
}
