/*
 * Shows delivery tracking for one order. onCreate reads order_id from the launching Intent, builds
 * the reply handler, then posts the ID to the logistics endpoint. When the reply passes
 * HttpHelper's error check, its map is stored in data. refreshView then copies the order number,
 * courier phone, order time and courier name into text views and hands express_list to a
 * LogisticListAdapter. initHandler must run before getData, because postRequest receives whatever
 * the handler field holds at that moment.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.LogisticListAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.view.ScrollViewContentListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * @ClassName LogisticActivity
 * @Description 物流
 *
 */
@ContentView(R.layout.activity_logistic)
public class LogisticActivity extends Activity {

	// title
	@ViewInject(R.id.leftimg_title_logistic_activity)
	private ImageView titleImg_left;

	@ViewInject(R.id.text_title_logistic_activity)
	private TextView titleTV;

	@ViewInject(R.id.orderno_tv_logistic_activity)
	private TextView orderNoTV;

	@ViewInject(R.id.tel_tv_logistic_activity)
	private TextView telTV;

	@ViewInject(R.id.time_tv_logistic_activity)
	private TextView timeTV;

	@ViewInject(R.id.orderno2_tv_logistic_activity)
	private TextView orderNo2TV;

	@ViewInject(R.id.listview_logistic_activity)
	private ScrollViewContentListView listview;

	@ViewInject(R.id.company_tv_logistic_activity)
	private TextView companyTV;

	private String order_id;

	/**
	 * The last reply body, set in handleMessage and read by refreshView.
	 */
	private Map<String, Object> data;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		setSystemBar();
		initTitle();
		// The launching Intent must carry an extras bundle holding order_id.
		order_id = getIntent().getExtras().getString("order_id");
		initHandler();
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Map<String, String> httpData = new HashMap<String, String>();// 参数
		httpData.put("order_id", order_id);
		HttpHelper.postRequest(this, URL.LOGISTIC, httpData, handler, 100, 1);
	}

	/**
	 * 显示更新数据
	 */
	@SuppressWarnings("unchecked")
	private void refreshView() {
		// express_name is the one field checked for absence. Without it, the company label keeps
		// the text it already had.
		if (data.get("express_name") != null) {
			companyTV.setText(data.get("express_name").toString());
		}
		// order_number is shown twice, in orderNoTV and orderNo2TV.
		orderNoTV.setText(data.get("order_number").toString());
		telTV.setText(data.get("express_tel").toString());
		timeTV.setText(data.get("order_time").toString());
		orderNo2TV.setText(data.get("order_number").toString());
		// If express_list is not a list, or building the adapter throws, the toast reports no
		// tracking data. The header fields above are already filled at that point.
		try {
			List<Map<String, String>> logiData = (List<Map<String, String>>) data.get("express_list");
			LogisticListAdapter adapter = new LogisticListAdapter(this, logiData);
			listview.setAdapter(adapter);
		} catch (Exception e) {
			ToastUtils.showShort(this, "没有查询到物流信息");
		}
	}

	/**
	 * 获取数据后处理
	 */
	private void initHandler() {
		// Created on the main thread during onCreate, so handleMessage and refreshView run on the
		// UI thread.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				ResposeModle modle = HttpHelper.handleErrorMessage(LogisticActivity.this, msg);
				if (modle != null) {
					data = (Map<String, Object>) modle.getData();
					refreshView();
				}
			}
		};
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		// 回退
		titleImg_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogisticActivity.this.finish();
			}
		});
		// The back arrow starts out hidden in the layout logic here and is shown explicitly;
		// tapping it finishes this activity.
		titleImg_left.setVisibility(View.VISIBLE);

		// title
		titleTV.setText(getResources().getString(R.string.title_activity_logistic));
	}

	/**
	 * 设置状态栏和导航栏
	 */
	private void setSystemBar() {
		// FLAG_TRANSLUCENT_STATUS needs API 19 or later. Tinting of both system bars is enabled
		// regardless.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// enable navigation bar
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#F35C85"));
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		// OR sets the translucent bit and AND with its complement clears it; other window flags
		// are kept.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
