/*
 * Shows articles as an accordion list from string maps holding "articlename" and "id", with at
 * most one row expanded at a time, tracked by openItem. Tapping an open title collapses it.
 * Tapping a closed title marks it open and either redraws at once when its "content" is already
 * cached, or posts the article id to the detail address. In that case the reply's "articlecontent"
 * is stored into that row's map and the list is then redrawn. The constructor blanks "content" in
 * every map, so all rows start unloaded.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.R;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MsgOrHelpListAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call; it only ever refers to the row most recently bound.
	 */
	public ViewHolder holder;
	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String,String>> data;
	class ViewHolder
	{
		@ViewInject(R.id.title_v_msg_or_help_activity)
		private View titleV;
		@ViewInject(R.id.content_v_msg_help_activity)
		private View contentV;
		@ViewInject(R.id.title_tv_msg_or_help_activity)
		private TextView titleTV;
		@ViewInject(R.id.open_iv_msg_or_help_activity)
		private ImageView openBut;
		@ViewInject(R.id.content_tv_msg_or_help_activity)
		private TextView contentTV;
	}
	public MsgOrHelpListAdapter(Context context, List<Map<String,String>> data)
	{
		super();
		this.context = context;
		this.data = data;
		// This writes into the caller's maps: any earlier "content" is replaced by the empty
		// string that means "not loaded".
		for (int i = 0; i < data.size(); i++)
		{
			data.get(i).put("content", "");
		}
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
	 * -1 means no row is expanded.
	 */
	private int openItem = -1 ;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// Rows are recycled: xUtils fills the annotated holder fields once, and the holder rides
		// on the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mgs_or_help_listview, null);
			holder = new ViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String,String> item = data.get(position);
		holder.titleTV.setText(item.get("articlename"));
		// Both branches set visibility and arrow, because a recycled view may still carry another
		// row's expanded state.
		if(openItem == position){
			holder.contentV.setVisibility(View.VISIBLE);
			holder.contentTV.setText(data.get(position).get("content"));
			holder.openBut.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_msg_open));
		}else{
			holder.contentV.setVisibility(View.GONE);
			holder.openBut.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_msg_close));
		}
		holder.titleV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(openItem == position){
					openItem = -1 ;
					notifyDataSetChanged();
				}else {
					// This is set before any request, so the redraw after the reply draws this row
					// expanded. If another row was opened in the meantime, the text is still
					// cached but not shown.
					openItem = position ;
					if(!TextUtils.isEmpty(data.get(position).get("content"))){
						notifyDataSetChanged();
					}else{
						Map<String, String> httpData = new HashMap<String, String>();
						httpData.put("id", item.get("id"));
						HttpHelper.postRequest(context, "http://www.articles.example/app/article/article_detail",
								httpData, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								// Only a non-null model leads to caching and a redraw.
								ResposeModle modle = HttpHelper
										.handleErrorMessage(context, msg);
								if (modle != null)
								{
									try {
										@SuppressWarnings("unchecked")
										Map<String, String> temp = (Map < String, String >)modle.getData();
										// Once cached, the text is reused on later opens, so each
										// article is fetched at most once per successful reply.
										data.get(position).put("content",temp.get("articlecontent") );
										notifyDataSetChanged();
									} catch (Exception e) {

									}
								}
							}
						}, 100 , 0 );
					}
				}
			}
		});
		return convertView;
	}

}
