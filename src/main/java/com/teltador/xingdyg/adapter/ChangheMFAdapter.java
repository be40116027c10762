/*
 * Binds each occasion map to a cell of a horizontal list. Its "name" value goes to the text view,
 * and ImageLoader loads its "image" URL into the image view asynchronously.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.teltador.xingdyg.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.yzl.adapterandautolayout.CommonAdapter;
import com.yzl.adapterandautolayout.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 首页的场合横向列表
 */
public class ChangheMFAdapter extends CommonAdapter<Map<String, String>> {

    public ChangheMFAdapter(Context context, int layoutId, List<Map<String, String>> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Map<String, String> item, int position) {
        holder.setText(R.id.name_item_changhe_main_frg, item.get("name"));
        // No display options are passed, so the loader's configured defaults apply, with no
        // placeholder and no caching beyond those defaults.
        ImageLoader.getInstance().displayImage(item.get("image"),
                new ImageViewAware((ImageView) holder.getView(R.id.img_item_changhe_main_frg)));
    }
}
