/*
 * Base adapter for image flows. Each position is one URL string, shown in an ImageView that fills
 * its parent and scales to fit while keeping proportions. CDVFAdapter extends it to add tap
 * handling.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * 图片流：每页一张铺满的图片
 */
public class PhotoShowVFAdapter extends BaseAdapter {

    /**
     * These fields are protected so subclasses can start activities with the context and read the
     * list. The list is held by reference.
     */
    protected Context mContext;
    protected List<String> data;

    public PhotoShowVFAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view is an ImageView, which holds because this adapter
        // creates nothing else.
        ImageView imgView = (ImageView) convertView;
        if (imgView == null) {
            imgView = new ImageView(mContext);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The URL is loaded on every call, even for a reused view, so the previous page's image is
        // always replaced.
        ImageLoader.getInstance().displayImage(data.get(position), new ImageViewAware(imgView));
        return imgView;
    }
}
