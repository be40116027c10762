/*
 * Feeds a banner flow with images from a list of string maps, each of which must carry an "image"
 * entry. Once there are three or more banners, getCount reports Integer.MAX_VALUE and getView
 * folds every position back onto the data by modulo, so the banners repeat without end. Each
 * banner is sized to the screen width at a 16:9 ratio. Tapping a banner opens BannerActivity with
 * an "imgurl" value taken from a fixed list of jump URLs by the banner's index.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltador.xingdyg.BannerActivity;
import com.teltador.xingdyg.R;
import com.teltador.xingdyg.utils.ActivityUtil;
import com.teltador.xingdyg.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainViewFlowAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Jump URLs looked up by banner index; the second constructor fills it with three entries.
	 */
	private List<String> imgUrlData;
	private List<Map<String,String>> data;
	private ImageView imgView;
	private int index;

	public MainViewFlowAdapter(Context context) {
		this.mContext= context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public MainViewFlowAdapter(Context context,
			List<Map<String, String>> data)
	{
		super();
		this.mContext = context;
		this.data = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//要跳的URL
		imgUrlData = new ArrayList<String>();
		imgUrlData.add("http://www.banner.example/1.jpg");
		imgUrlData.add("http://www.banner.example/2.jpg");
		imgUrlData.add("http://www.banner.example/3.jpg");
	}
	@Override
	public int getCount() {
        // An empty list gives 0, so getView is never asked for a row. One or two banners are shown
        // once each, without wrapping.
        if (data.size() < 3)
        {
            return data.size();
        }
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 图片循环显示：位置按数据条数取模

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With 4 banners, position 10 maps to index 2, the third banner.
		index = position % (data.size());
		// The index field is overwritten on every call, so the listener keeps its own final copy.
		final int itemIndex = index;

		View view = null;
		// A new row is inflated on every call; convertView is not reused.
		view = mInflater.inflate(R.layout.viewflow_item, null);

		imgView = (ImageView) view.findViewById(R.id.imgView);

        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
        lp.width = ScreenUtils .getScreenWidth(mContext);
        // The height uses integer math; a 1080-pixel-wide screen gives 1080*9/16 = 607.
        lp.height = ScreenUtils .getScreenWidth(mContext)*9/16;
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setLayoutParams(lp);
		Map<String, String> item = data.get(index);
		// The "image" entry must be present, since toString is called on it.
		ImageLoader.getInstance().displayImage(
				item.get("image").toString(),
				new ImageViewAware(imgView));
		
		imgView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Map<String, String> temp = new HashMap<String, String>();
				// A banner past the jump URLs opens its own image.
				temp.put("imgurl", itemIndex < imgUrlData.size() ? imgUrlData.get(itemIndex) : item.get("image"));
				// The one-entry map is handed to ActivityUtil together with the target activity
				// class.
				ActivityUtil.startActivity(mContext,
						BannerActivity.class, temp);
			}
		});
		return view;
	}
}
