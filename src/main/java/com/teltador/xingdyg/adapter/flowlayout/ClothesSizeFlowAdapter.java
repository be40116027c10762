/*
 * Supplies size strings to a FlowLayout tag view. Each tag is a new item_tag_flow view showing one
 * size, and that layout's root must be a TextView for the cast to hold.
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

/**
 * 标签：衣服尺寸
 */
public class ClothesSizeFlowAdapter extends TagAdapter<String> {

    private LayoutInflater mInflater;

    public ClothesSizeFlowAdapter(Context context, List<String> datas) {
        super(datas);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String size) {
        TextView tv = (TextView) mInflater.inflate(R.layout.item_tag_flow, parent, false);
        tv.setText(size);
        return tv;
    }
}
