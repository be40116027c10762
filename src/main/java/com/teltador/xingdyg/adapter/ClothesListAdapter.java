/*
 * RecyclerView adapter for clothing cards: each card shows the item's name, its favorite value and
 * an image loaded by Universal Image Loader. Tapping the image opens ClothesDetailsActivity for
 * that item's id. The data list is kept by reference, so the owner must call the notify methods
 * after changing it.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.ClothesDetailsActivity;
import com.teltador.xingdyg.R;
import com.teltador.xingdyg.utils.ActivityUtil;
import com.teltador.xingdyg.utils.S;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服装列表的RecyclerView的adapter
 */
public class ClothesListAdapter extends RecyclerView.Adapter<ClothesListAdapter.ViewHolder> {
    private List<Map<String,Object>> data;
    private Context context;
    private LayoutInflater inflater;

    public ClothesListAdapter(Context context, List<Map<String,Object>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // lets the layout's root params apply.
        View view = inflater.inflate(R.layout.item_rv_card_cl_act,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Map<String,Object> item = data.get(position);
        // Each value is read with toString, so name, favorite, image and id must all be present in
        // the map.
        holder.titleTV.setText(item.get("name").toString());
        holder.likeCountTV.setText(item.get("favorite").toString());
        if(item.get("favorite").toString().equals("1")){
        }
        // A fixed drawable is shown when the image URI is empty or the load fails.
        ImageLoader.getInstance().displayImage(item.get("image").toString(),new ImageViewAware(holder.clothesImg), S.imageladerOptionsBuilder.showImageForEmptyUri(R.drawable.test1111).showImageOnFail(R.drawable.test1111).build());
        holder.clothesImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id travels as a string under clothes_id in the map given to
                // ActivityUtil.startActivity.
                Map<String,String> inData = new HashMap<String, String>();
                inData.put("clothes_id", item.get("id").toString());
                ActivityUtil.startActivity(context, ClothesDetailsActivity.class, inData);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return (data != null && data.size() != 0) ? data.size() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView likeImg;
        public ImageView clothesImg;
        public TextView titleTV;
        public TextView likeCountTV;

        /**
         * AutoUtils.autoSize scales the card, and its views are looked up once here, so binding
         * only sets text and images.
         */
        public ViewHolder(View view){
            super(view);
            AutoUtils.autoSize(view);
            likeImg = (ImageView) view.findViewById(R.id.like_img_item_rv_ccf);
            clothesImg = (ImageView) view.findViewById(R.id.clothes_img_item_rv_ccf);
            titleTV = (TextView) view.findViewById(R.id.title_item_rv_ccf);
            likeCountTV = (TextView) view.findViewById(R.id.likeconunt_item_rv_ccf);
        }
    }
}
