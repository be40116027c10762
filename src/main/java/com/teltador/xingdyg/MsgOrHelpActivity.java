/*
 * Lists message-center or help-center articles on one screen, chosen by the type extra: "1" means
 * messages and anything else means help. onCreate reads type and builds the title, the reply
 * handler and the request only when it is non-empty. getData maps type to a clsid parameter and
 * posts it. handleMessage stores the returned list in data and hands it to MsgOrHelpListAdapter
 * through setData. initHandler must run before getData, so that postRequest receives the handler.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.MsgOrHelpListAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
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
 * @ClassName MsgOrHelpActivity
 * @Description 消息中心 帮助中心
 *
 */
@ContentView(R.layout.activity_msg_or_help)
public class MsgOrHelpActivity extends Activity {
	// 类型 1:消息中心,其他:帮助中心
	private String type;

	private ImageView titleImg_left;

	private ImageView titleImg_right;

	private TextView titleTV;

	private Handler handler;

	// 解析的数据
	private List<Map<String, String>> data;

	@ViewInject(R.id.listview_msg_or_help_activity)
	private ScrollViewContentListView listView;

	@ViewInject(R.id.title_msg_or_help_activity)
	private View titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		setSystemBar();
		// The extra may be any object; toString gives the string compared with "1". An empty value
		// stops setup after a toast, leaving the list empty.
		type = getIntent().getExtras().get("type").toString();
		if (TextUtils.isEmpty(type)) {
			ToastUtils.showShort(this, "启动类型错误");
		} else {
			initTitle();
			initHandler();
			getData();
		}
	}

	/**
	 * 返回数据后处理
	 */
	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// A null model means nothing is shown.
				ResposeModle modle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
				if (modle != null) {
					// A null list, an empty list and a value that is not a list all end in the
					// same no-data toast.
					try {
						data = (List<Map<String, String>>) modle.getData();
						if (data == null || data.size() == 0) {
							ToastUtils.showShort(MsgOrHelpActivity.this, "没有数据");
						} else {
							setData();
						}
					} catch (Exception e) {
						ToastUtils.showShort(MsgOrHelpActivity.this, "没有数据");
					}
				}
			}
		};
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Map<String, String> httpData = new HashMap<String, String>();// 参数
		// type "1" sends one clsid value and every other type sends the other. initTitle uses the
		// same test, so the title and the request stay matched.
		if (type.equals("1")) {
			httpData.put("clsid", "22");
		} else {
			httpData.put("clsid", "11");
		}
		HttpHelper.postRequest(this, "http://www.shop.example/yimeng/article/article_list", httpData, handler, 100,
				1);
	}

	/**
	 * 初始化数据
	 */
	private void setData() {
		MsgOrHelpListAdapter adapter = new MsgOrHelpListAdapter(this, data);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		System.out.println(titleBar == null);
		// 回退
		titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
		titleImg_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MsgOrHelpActivity.this.finish();
			}
		});
		titleImg_left.setVisibility(View.VISIBLE);
		// 右侧图标不显示
		titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
		// Only the back arrow and the title text are shown.
		titleImg_right.setVisibility(View.GONE);

		// title
		titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
		if (type.equals("1")) {
			titleTV.setText("消息中心");
		} else {
			titleTV.setText("帮助中心");
		}
	}

	/**
	 * 设置状态栏和导航栏
	 */
	private void setSystemBar() {
		// The translucent status flag is set on API 19 and later. Bar tinting is enabled on every
		// version.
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

		// OR sets the translucent bit and AND with its complement clears it, leaving other window
		// flags as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
