/*
 * Feeds a banner flow from a list of string maps. With three or more entries it reports
 * Integer.MAX_VALUE rows and maps each position back onto the data by modulo, so the entries cycle
 * endlessly. Every call inflates a new viewflow_item and sizes its image to the screen width at
 * 16:9. A tap shows a short toast with the folded index. No image is loaded into the view here.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltador.xingdyg.R;
import com.teltador.xingdyg.utils.ScreenUtils;
import com.teltador.xingdyg.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class ViewFlowAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String,String>> data;
	private ImageView imgView;
	private int index;

	public ViewFlowAdapter(Context context) {
		this.mContext= context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public ViewFlowAdapter(Context context,
			List<Map<String, String>> data)
	{
		super();
		this.mContext = context;
		this.data = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
        // Fewer than three entries are shown once each; an empty list yields 0 rows, so getView is
        // not called.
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
		// With 3 entries, position 8 maps to index 2.
		index = position % (data.size());
		// The listener needs a final value; the index field is overwritten on each call.
		final int itemIndex = index;

		View view = null;
		view = mInflater.inflate(R.layout.viewflow_item, null);

		imgView = (ImageView) view.findViewById(R.id.imgView);

        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
        lp.width = ScreenUtils .getScreenWidth(mContext);
        // The height is nine sixteenths of the width in integer math, e.g. 1080 gives 607.
        lp.height = ScreenUtils .getScreenWidth(mContext)*9/16;
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setLayoutParams(lp);
		Map<String, String> map = data.get(index);
		
		imgView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The index is shown after folding, so it never exceeds the entry count minus one.
				ToastUtils.showShort(mContext, "" + itemIndex);
			}
		});
		return view;
	}
}
