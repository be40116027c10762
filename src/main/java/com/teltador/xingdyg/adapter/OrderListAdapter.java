/*
 * Binds orders to list rows built from item_order_listview. Each order is a map holding
 * "order_number", "order_status", "order_id" and an "order_lists" list of goods maps. A row shows
 * the number, the status and up to three goods slots with image, name, quantity, price and size.
 * It also shows one of two section markers, and only on the first finished order and the first
 * unfinished order it meets. The logistics button opens LogisticActivity with the order's id.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.LogisticActivity;
import com.teltador.xingdyg.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderListAdapter extends BaseAdapter {

	public ViewHolder holder;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Values are Objects because each order mixes strings, numbers and the nested goods list.
	 */
	private List<Map<String,Object>> data;
	/**
	 * Goods slots 1 to 3 are fixed views; the nested list is mapped onto them by index.
	 */
	class ViewHolder
	{
		@ViewInject(R.id.orderNo_tv_item_order_listview)
		private TextView orderNoTV;
		@ViewInject(R.id.orderstate_tv_item_order_listview)
		private TextView orderStateTV;
		@ViewInject(R.id.item1_img)
		private ImageView good1ImgIV;
		@ViewInject(R.id.item1_name)
		private TextView good1NameTV;
		@ViewInject(R.id.item1_numb)
		private TextView good1NumbTV;
		@ViewInject(R.id.item1_size)
		private TextView good1SizeTV;
		@ViewInject(R.id.item1_price)
		private TextView good1PriceTV;
		@ViewInject(R.id.item2_img)
		private ImageView good2ImgIV;
		@ViewInject(R.id.item2_name)
		private TextView good2NameTV;
		@ViewInject(R.id.item2_numb)
		private TextView good2NumbTV;
		@ViewInject(R.id.item2_size)
		private TextView good2SizeTV;
		@ViewInject(R.id.item2_price)
		private TextView good2PriceTV;
		@ViewInject(R.id.item3_img)
		private ImageView good3ImgIV;
		@ViewInject(R.id.item3_name)
		private TextView good3NameTV;
		@ViewInject(R.id.item3_numb)
		private TextView good3NumbTV;
		@ViewInject(R.id.item3_size)
		private TextView good3SizeTV;
		@ViewInject(R.id.item3_price)
		private TextView good3PriceTV;
		@ViewInject(R.id.logistic_but_item_order_listview)
		private Button logisticBut;
		@ViewInject(R.id.no_end_v)
		private View noEndV;
		@ViewInject(R.id.end_v)
		private View endV;
		@ViewInject(R.id.orderNo_view_item_order_listview)
		private View orderNoV;
		@ViewInject(R.id.exbut_view_item_order_listview)
		private View exButV;
		@ViewInject(R.id.item1_v_order_list)
		private View item1V;
		@ViewInject(R.id.item2_v_order_list)
		private View item2V;
		@ViewInject(R.id.item3_v_order_list)
		private View item3V;
	}
	public OrderListAdapter(Context context, List<Map<String,Object>> data)
	{
		super();
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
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
	/**
	 * Positions of the first bound finished and unfinished orders: only their rows show endV and
	 * noEndV.
	 */
	private int noEndPos = -1;
	private int endPos = -1;
	/**
	 * Covers the unchecked cast of "order_lists" below.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// Recycling as usual: xUtils injects the holder fields once and the holder is stored as
		// the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_listview, null);
			holder = new ViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String,Object> itemData = data.get(position);
		// "order_number" and "order_status" must be non-null, since toString is called on both.
		holder.orderNoTV.setText(itemData.get("order_number").toString());
		String status = itemData.get("order_status").toString();
			holder.orderStateTV.setText(status);
		// An exact match with the finished-status text decides which marker this order may claim.
		if(status.equals("订单结束")){
			// Neither marker is reset in this class, so each keeps the first position that claimed
			// it. For statuses [open, finished, finished] bound top-down, noEndPos = 0 and endPos
			// = 1, and row 2 shows no marker.
			if(endPos < 0){
				endPos = position;
			}
		}else{
			if(noEndPos < 0){
				noEndPos = position;
			}
		}
		// Both markers are set on every call, so a recycled view loses a marker that belonged to
		// its previous position.
		holder.endV.setVisibility(position == endPos ? View.VISIBLE : View.GONE);
		holder.noEndV.setVisibility(position == noEndPos ? View.VISIBLE : View.GONE);
		// order_lists must be present. Entries beyond the third are not shown.
		List<Map<String,Object>> itemCData  = (List<Map<String, Object>>) itemData.get("order_lists");
		int count = itemCData.size();
		// Slots 2 and 3 are hidden first and the loop re-shows only the ones this order fills.
		// With 2 goods, slots 1 and 2 are visible and slot 3 stays gone.
		holder.item2V.setVisibility(View.GONE);
		holder.item3V.setVisibility(View.GONE);
		for (int i = 0; i < count; i++)
		{
			if(i == 0){
				holder.item1V.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						itemCData.get(0).get("image").toString(),
						new ImageViewAware(holder.good1ImgIV));
				
				holder.good1NameTV.setText(itemCData.get(0).get("name").toString());
				// "num" must be a Double; intValue truncates it, so 2.0 shows as "2", and any
				// other type throws ClassCastException.
				Double numbTemp = (Double) itemCData.get(0).get("num");
				holder.good1NumbTV.setText(String.valueOf(numbTemp.intValue()));
				holder.good1PriceTV.setText(itemCData.get(0).get("price").toString());
				holder.good1SizeTV.setText(itemCData.get(0).get("size").toString());
			}
			if(i == 1){
				holder.item2V.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						itemCData.get(1).get("image").toString(),
						new ImageViewAware(holder.good2ImgIV));
				
				holder.good2NameTV.setText(itemCData.get(1).get("name").toString());
				Double numbTemp = (Double) itemCData.get(1).get("num");
				holder.good2NumbTV.setText(String.valueOf(numbTemp.intValue()));
				holder.good2PriceTV.setText(itemCData.get(1).get("price").toString());
				holder.good2SizeTV.setText(itemCData.get(1).get("size").toString());
			}
			if(i == 2){
				holder.item3V.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						itemCData.get(2).get("image").toString(),
						new ImageViewAware(holder.good3ImgIV));
				
				holder.good3NameTV.setText(itemCData.get(2).get("name").toString());
				Double numbTemp = (Double) itemCData.get(2).get("num");
				holder.good3NumbTV.setText(String.valueOf(numbTemp.intValue()));
				holder.good3PriceTV.setText(itemCData.get(2).get("price").toString());
				holder.good3SizeTV.setText(itemCData.get(2).get("size").toString());
			}
		}
		holder.logisticBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id comes from the map captured when this row was bound.
				startActivity(LogisticActivity.class,itemData.get("order_id").toString());
			}
		});
		return convertView;
	}
	/**
	 * Builds an explicit intent for the given activity class and passes the id as an "order_id"
	 * string extra.
	 */
	private void startActivity(Class s,String order_id) {
		Intent intent = new Intent();
		intent.setClass(context, s);
		intent.putExtra("order_id", order_id);
		context.startActivity(intent);
	}
}
