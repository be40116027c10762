/*
 * Shows the user's saved delivery addresses and lets one be picked and handed back to the caller.
 * Every onResume reloads the list, and a 902 result from the add-address screen reloads it too.
 * HttpHelper posts replies to handler, and setData turns them into data for AddressListAdapter.
 * The adapter also receives handler. Any message with what 500 carries an Intent, which makes the
 * activity finish with result 101 and return that Intent. startType is read in onCreate before the
 * title and adapter use it.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.AddressListAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_address)
public class UserAddressActivity extends Activity {
	@ViewInject(R.id.address_listview_user_adress_activity)
	private ListView addressLV;
	@ViewInject(R.id.title_useraddress_activity)
	private View titleBar;
	private ImageView titleImg_left;
	private ImageView titleImg_right;
	private TextView titleTV;
	private Handler handler;
	/**
	 * Stays 1 when the intent has no extras, which gives the title "收货地址". Extras without a "type"
	 * key make getInt return 0, which gives the picking title "选择地址". The value is also passed to
	 * the adapter.
	 */
	private int startType = 1;
	private List<Map<String,String>> dataTemp;
	private AddressListAdapter adapter;
	private List<Map<String,String>> data;
	private Intent returnData;
	/**
	 * Starts at 102 and only becomes 101 in the what 500 branch. finish() sets a result only for
	 * 101, so in every other case the caller gets the default cancelled result.
	 */
	private int resultCode = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// getExtras() is null when the intent carries no extras, so it is checked before reading
		// "type".
		if(getIntent().getExtras()!=null&&getIntent().getExtras().size()!=0){
			startType = getIntent().getExtras().getInt("type");
		}
		initTitle();
		setSystemBar();
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// A what 500 message carries an Intent in obj; it is stored before finish() so
				// that finish() can return it.
				if (msg.what == 500) {
					returnData = (Intent) msg.obj;
					resultCode = 101;
					finish();
				} else {
					ResposeModle modle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
					if (modle != null) {
						try {
							// The payload may be a list or a single map. If the list cast or
							// setData throws, the fallback wraps one Map in a one-element list,
							// and a second failure shows a "没有数据" toast. A null payload passes the
							// cast and reaches setData's "no address" toast.
							dataTemp = (List<Map<String, String>>) modle.getData();
							setData();
						} catch (Exception e) {
							try {
								dataTemp = new ArrayList<Map<String, String>>();
								Map<String, String> temp=(Map<String, String>) modle.getData();
								dataTemp.add(temp);
								setData();
							} catch (Exception e2) {
								ToastUtils.showShort(UserAddressActivity.this, "没有数据");
							}
						}
					}
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * The first successful call creates data and the adapter; later calls clear and refill the
	 * same list and notify the adapter. The adapter is built here because it needs handler and
	 * startType, which exist by then.
	 */
	private void setData() {
		if(dataTemp==null){
			ToastUtils.showShort(this, "您还没有设置收货地址");
		}else{
			if(data!=null){
				data.clear();
			}else{
				data=new ArrayList<Map<String,String>>();
			}
			for (int i = 0; i < dataTemp.size(); i++) {
				data.add(dataTemp.get(i));
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new AddressListAdapter(this,data,startType,handler);
				addressLV.setAdapter(adapter);
			}
		}
	}

	// 获取列表数据
	private void getData() {
		HttpHelper.postRequest(this, "http://shop.example/app/my/user_address_list", null, handler, 100,1);
	}

	@Event(R.id.add_address)
	private void addAddress(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AddOrAlterAddressActivity.class);
		// Tag "1" is passed to AddOrAlterAddressActivity, and request code 900 is used.
		intent.putExtra("tag", "1");
		startActivityForResult(intent, 900);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; any request that returns 902 triggers a reload.
		if(resultCode==902){
			getData();
		}
	}

	private void initTitle() {
		System.out.println(titleBar==null);
		// The title views sit inside the titleBar layout, so they are looked up from it instead of
		// being injected.
		titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
		titleImg_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleImg_left.setVisibility(View.VISIBLE);
		titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
		titleImg_right.setVisibility(View.GONE);
		titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
		if (startType == 1) {
			titleTV.setText("收货地址");
		} else {
			titleTV.setText("选择地址");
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
	@Override
	public void finish() {
		if(resultCode==101){
			setResult(resultCode, returnData);
		}
		super.finish();
	}
}
