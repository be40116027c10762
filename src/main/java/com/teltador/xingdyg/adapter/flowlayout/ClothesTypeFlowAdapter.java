/*
 * Shows one tag per map in a FlowLayout, taking its text from the entry named by key, which
 * defaults to "name". Subclasses change key in their constructor to show a different field.
 */
package com.teltador.xingdyg.adapter.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltador.xingdyg.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;
import java.util.Map;

/**
 * 标签：显示每项的name
 */
public class ClothesTypeFlowAdapter extends TagAdapter<Map<String, String>> {

    private LayoutInflater mInflater;
    /**
     * Read on every getView call, so it must be set before the tags are first drawn.
     */
    protected String key = "name";

    public ClothesTypeFlowAdapter(Context context, List<Map<String, String>> datas) {
        super(datas);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, Map<String, String> item) {
        TextView tv = (TextView) mInflater.inflate(R.layout.item_tag_flow, parent, false);
        tv.setText(item.get(key));
        return tv;
    }
}
