/*
 * Binds a list of collected clothes to RecyclerView rows built from item_have_mcf. Each entry is a
 * string map with "size", "image" and "product_id". Each row shows the size and loads the image
 * through Universal Image Loader. The add button posts the product id and size to the GOTO_BUY
 * address through HttpHelper, with the constructor's Handler receiving the reply. The delete
 * button leaves the list untouched and instead posts a DeleteMyCollectionEvent with the row
 * position on the default EventBus, so removal is left to whatever subscribes to that event.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.R;
import com.teltador.xingdyg.eventbus.DeleteMyCollectionEvent;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.URL;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的收藏-已经传的衣服
 */
public class HaveClothesRVAdapter extends RecyclerView.Adapter<HaveClothesRVAdapter.MyViewHolder>
{

    private LayoutInflater inflater;
    private Context context;
    /**
     * The list is held by reference, so getItemCount and binding see whatever the owner later adds
     * to or removes from it.
     */
    private List<Map<String, String>> data;
    /**
     * Passed unchanged to every buy request, so replies arrive on the screen that built this
     * adapter.
     */
    private Handler handler;

    public HaveClothesRVAdapter(Context context, List<Map<String, String>> data, Handler handler)
    {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_have_mcf, parent,
                false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    int index;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // Alpha runs 0 to 255, so 150 leaves the add button about 59% opaque and 200 leaves the
        // delete button about 78% opaque.
        holder.addBut.getBackground().setAlpha(150);
        holder.delBut.getBackground().setAlpha(200);
        holder.sizeTV.setText(data.get(position).get("size"));
        ImageLoader.getInstance().displayImage(data.get(position).get("image"),
                new ImageViewAware(holder.img));
        holder.addBut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Map<String, String> httpData = new HashMap<String, String>();
                // Both values are read from the entry at the position captured when the row was
                // bound.
                httpData.put("product_id",
                        data.get(position).get("product_id"));
                httpData.put("product_size",
                        data.get(position).get("size"));
                // The request's reply goes to the constructor's handler rather than to this
                // adapter.
                HttpHelper.postRequest(context, URL.GOTO_BUY,
                        httpData, handler, 900, 1);
            }
        });
        holder.delBut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the position travels with the event, so a subscriber must look the entry up
                // in the same list this adapter reads.
                EventBus.getDefault().post(
                        new DeleteMyCollectionEvent(position));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        private Button delBut;
        private Button addBut;
        private ImageView img;
        private TextView sizeTV;

        public MyViewHolder(View view)
        {
            super(view);
            // The autolayout library scales the inflated row before its child views are looked up.
            AutoUtils.autoSize(view);
            delBut = (Button) view.findViewById(R.id.size_but_item_have_mcf);
            addBut = (Button) view.findViewById(R.id.add_but_item_have_mcf);
            img = (ImageView) view.findViewById(R.id.img_item_have_mcf);
            sizeTV = (TextView) view.findViewById(R.id.size_my_clouthes_item);
        }
    }
}
