/*
 * Extends the full-page image adapter so that tapping a page opens PhotoShowActivity with the
 * whole URL list and the tapped index. The viewer can then start on the same picture.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.teltador.xingdyg.PhotoShowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 衣服详情的图片流，点击某页打开大图浏览
 */
public class CDVFAdapter extends PhotoShowVFAdapter {

    public CDVFAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set again on every call because a recycled view still holds the listener
        // from an earlier position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PhotoShowActivity.class);
                // The list is copied into an ArrayList because putExtra accepts a Serializable,
                // and the List interface is not one.
                intent.putExtra("data", new ArrayList<String>(data));
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
