/*
 * Lists the people the user has referred, paging through URL.SHARED_PEOPLE inside a
 * pull-to-refresh list. Pull-down resets page to 1 and requests with tag 100, and pull-up
 * increments page and requests with tag 200. HttpHelper posts each reply to handler, which tells
 * the two apart by msg.arg1. Each reply is parsed into dataTemp, and updateList copies it into
 * data, the list the adapter displays. initView must run before rl.autoRefresh(), so that the pull
 * listener, data and the adapter exist when the first refresh fires.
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

import com.teltador.xingdyg.adapter.SharedPeopleAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_share_people)
public class SharePeopleActivity extends Activity {
	@ViewInject(R.id.rl_my_order_act)
	private PullToRefreshLayout rl;
	@ViewInject(R.id.lv_my_order_act)
	private PullableListView lv;
	@ViewInject(R.id.leftimg_title_myorder_activity)
	private ImageView titleImg_left;
	@ViewInject(R.id.text_title_myorder_activity)
	private TextView titleTV;
	private Handler handler;
	/**
	 * Created once in initView and shared with the adapter; it is only cleared and refilled, never
	 * replaced, so notifyDataSetChanged sees the changes.
	 */
	private List<Map<String, Object>> data;
	private SharedPeopleAdapter adapter;
	private int page = 1;
	/**
	 * Holds the latest page of results between the handler and updateList; updateList empties it
	 * after copying.
	 */
	private List<Map<String, Object>> dataTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		setSystemBar();
		initTitle();
		initHandler();
		initView();
		rl.autoRefresh();
	}

	private void initHandler() {
		// Created on the main thread without a Looper argument, so replies are handled on the UI
		// thread and may touch views directly.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Refresh reply. handleErrorMessage returns null on failure, and then the refresh
				// is marked FAIL and the old rows stay. An empty or non-list payload only shows a
				// toast, and the refresh still finishes as SUCCEED.
				if (msg.arg1 == 100) {
					ResposeModle modle = HttpHelper.handleErrorMessage(
							SharePeopleActivity.this, msg);
					if (modle != null) {
						try {
							// A payload that is not a List makes the cast throw, and the catch
							// turns that into null so it is handled like an empty result.
							dataTemp = (List<Map<String, Object>>) modle.getData();
						} catch (Exception e) {
							dataTemp = null;
						}
						if (dataTemp != null && dataTemp.size() > 0) {
							updateList(1);
						} else {
							ToastUtils.showShort(SharePeopleActivity.this,
									"您还没有推荐的人");
						}
						rl.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						rl.refreshFinish(PullToRefreshLayout.FAIL);
					}
				} else if (msg.arg1 == 200) {
					// Load-more reply. Rows are appended on success, and an empty payload ends
					// loading with state 3 instead of SUCCEED.
					ResposeModle modle = HttpHelper.handleErrorMessage(
							SharePeopleActivity.this, msg);
					if (modle != null) {
						try {
							dataTemp = (List<Map<String, Object>>) modle.getData();
						} catch (Exception e) {
							dataTemp = null;
						}
						if (dataTemp != null && dataTemp.size() > 0) {
							updateList(2);
							rl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						} else {
							// no more data
							rl.loadmoreFinish(3);
						}
					} else {
						// Rolls back the increment made in onLoadMore so a retry asks for the same
						// page. Example: page 3 fails, page returns to 2, and the next pull-up
						// requests 3 again.
						page--;
						rl.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
			};
		};
	}

	/**
	 * Type 1 replaces the rows and type 2 appends them. Example: data holds 10 rows, and a type 2
	 * call with 10 new rows leaves 20.
	 */
	private void updateList(int type) {
		if (type == 1) {
			data.clear();
		}
		for (int i = 0; i < dataTemp.size(); i++) {
			data.add(dataTemp.get(i));
		}
		adapter.notifyDataSetChanged();
		dataTemp.clear();
	}

	private void initView() {
		rl.setPullDownEnable(true);
		rl.setPullUpEnable(true);
		rl.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// page must be set before getData, because getData reads the field rather than a
				// parameter.
				page = 1;
				getData(1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				getData(2);
			}
		});
		data = new ArrayList<Map<String, Object>>();
		adapter = new SharedPeopleAdapter(this, data);
		lv.setAdapter(adapter);
	}

	private void getData(int type) {
		Map<String, String> httpData = new HashMap<String, String>();
		// Only the page number is sent, as string parameter "p".
		httpData.put("p", String.valueOf(page));
		if (type == 1) {
			HttpHelper.postRequest(SharePeopleActivity.this,
					URL.SHARED_PEOPLE, httpData, handler, 100, 0);
		}else{
			HttpHelper.postRequest(SharePeopleActivity.this,
					URL.SHARED_PEOPLE, httpData, handler, 200, 0);
		}
	}

	private void setSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#F35C85"));// 通知栏所需颜色
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initTitle() {
		titleImg_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleImg_left.setVisibility(View.VISIBLE);
		titleTV.setText("我推荐的人");
	}
}
