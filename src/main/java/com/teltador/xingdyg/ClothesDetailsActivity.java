/*
 * Shows one clothing item's detail page: it reads clothes_id from the launching Intent, posts a
 * detail request and fills the views when the reply arrives on the shared handler. Every request
 * passes the handler a code (100 detail, 200 comments, 400 buy, 500 add to wardrobe), and the
 * handler branches on msg.arg1 against that code. Three menu tabs swap which panel is visible, and
 * the comments tab fetches its list the first time it is opened. Buying and adding both need a
 * size picked in the tag flow, which is stored in selSize. onCreate must inject views before
 * initView and create the handler before getBaseData.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.CDVFAdapter;
import com.teltador.xingdyg.adapter.PinLunAdapter;
import com.teltador.xingdyg.adapter.flowlayout.ClothesSizeFlowAdapter;
import com.teltador.xingdyg.html.MyTagHandler;
import com.teltador.xingdyg.html.URLImageParser;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.share.ShareUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.viewflow.CircleFlowIndicator;
import com.teltador.xingdyg.viewflow.ViewFlow;
import com.jingchen.pulltorefresh.PullableListViewAdaperScrollView;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout.OnTagClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 衣服详情
 */
@ContentView(R.layout.activity_clothes_details)
public class ClothesDetailsActivity extends Activity{

	/**
	 * Loaded once in initView and started on pinglun_loadIV when the load button is tapped.
	 */
	private Animation loadAnimation;
	private String clothes_id;// 衣服id
	@ViewInject(R.id.refresh_listview_cd_act)
	private PullableListViewAdaperScrollView pinlunLV;// 评论界面的listview
	@ViewInject(R.id.weixin_kefu_clothes_details_act)
	private TextView weixinCDTV;
	@ViewInject(R.id.tel_kefu_clothes_details_act)
	private TextView telCDTV;
	@ViewInject(R.id.qq_kefu_clothes_details_act)
	private TextView qqCDTV;
	@ViewInject(R.id.pinlun_load_iv)
	private ImageView pinglun_loadIV;
	@ViewInject(R.id.vfin_cd_act)
	private CircleFlowIndicator indicator; // 轮播的原点点指示器
	@ViewInject(R.id.vf_cd_act)
	private ViewFlow viewFlow;// 滑动图片控件
	@ViewInject(R.id.sv_cd_act)
	private ScrollView scrollView;
	@ViewInject(R.id.c_info_cd_act)
	private TextView cInfoTV;// 衣服的详细信息
	/**
	 * Filled from the "size" entry of baseData; the tag click listener indexes into it, so tag
	 * positions follow this list's order.
	 */
	private List<String> sizeData;// 衣服大小
	@ViewInject(R.id.pinlun_load_but)
	private Button pinglun_loadBT;
	@ViewInject(R.id.size_fl_cd_act)
	private TagFlowLayout sizeFL;
	@ViewInject(R.id.shouhou_menu_cd_frg)
	private TextView menu3TV;
	@ViewInject(R.id.pinlun_menu_cd_frg)
	private TextView menu2TV;
	@ViewInject(R.id.details_view_clothes_details_act)
	private View detailsV;
	@ViewInject(R.id.pinlun_view_clothes_details_act)
	private View pinlunV;
	@ViewInject(R.id.xinxi_menu_cd_frg)
	private TextView menu1TV;
	@ViewInject(R.id.shouhou_view_clothes_details_act)
	private View shouhouV;
	@ViewInject(R.id.introduce_cd_act)
	private TextView cIintroduceTV;// 衣服简介
	@ViewInject(R.id.like_cd_act)
	private TextView cLikeTV;// 衣服喜欢数
	/**
	 * Backs pinLunAdapter; setPinLunData merges each response's list (pinlunDataTemp) into it and
	 * then empties the response list.
	 */
	private List<Map<String, String>> pinlunData;
	private List<Map<String, String>> pinlunDataTemp;
	@ViewInject(R.id.add_my_choths_cd_act)
	private Button addMyClothesBut;
	@ViewInject(R.id.buy_cd_act)
	private Button buyBut;
	/**
	 * Passed to every postRequest call; the request code comes back as msg.arg1.
	 */
	private Handler handler;
	@ViewInject(R.id.title_clothes_details_activity)
	private View titleBar;
	private ImageView titleImg_left;
	private ImageView titleImg_right;
	private TextView titleTV;
	@ViewInject(R.id.clothes_name_cd_act)
	private TextView cNameTV;
	private Map<String, Object> baseData;
	private PinLunAdapter pinLunAdapter;
	/**
	 * Starts empty, so buy and add to wardrobe refuse with a toast until a size tag is tapped.
	 */
	private String selSize = "";// 选择的衣服尺寸

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: initView and initTitle use the injected fields.
		x.view().inject(this);
		setSystemBar();
		initView();
		// The handler is built before getBaseData so the request is given a non-null handler.
		initHandler();
		initTitle();
		getBaseData();
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Each branch below acts only when this returns a non-null model.
				ResposeModle modle = HttpHelper.handleErrorMessage(
						ClothesDetailsActivity.this, msg);
				if (msg.arg1 == 100) {// 获得商品数据
					if (modle != null) {
						try {
							// Any exception from the cast or from filling the views, such as an
							// absent customer_service map, ends in the "not found" toast.
							baseData = (Map<String, Object>) modle.getData();
							setBaseDataToView();
						} catch (Exception e) {
							ToastUtils.showShort(ClothesDetailsActivity.this,
									"没有查询到信息");
						}
					}
				} else if (msg.arg1 == 200) {// 评论数据
					if (modle != null) {
						try {
							pinlunDataTemp = (List<Map<String, String>>) modle
									.getData();
							setPinLunData(1);
						} catch (Exception e) {
							// Raising this flag stops getReturnData from requesting comments again
							// on later tab clicks.
							getPinlunDataFlag = true;
							Logger.e("评论数据为空");
						}
					}
				} else if (msg.arg1 == 400) {// 点击购买
					if (modle != null) {
						ToastUtils.showShort(ClothesDetailsActivity.this,
								"已添加到我的衣橱");
						// 跳转到我的衣橱
						Intent intent = new Intent();
						intent.setClass(ClothesDetailsActivity.this,
								MyClothesActivity.class);
						startActivity(intent);
					}
				} else if (msg.arg1 == 500) {// 点击加入我的衣橱
					if (modle != null) {
						ToastUtils.showShort(ClothesDetailsActivity.this,
								modle.getMessage());
						// 点赞数增多
						int temp = Integer.parseInt(cLikeTV.getText()
								.toString());
						cLikeTV.setText(String.valueOf(temp + 1));
					}
				}
			}
		};
	}

	/**
	 * 把基本数据设置到视图中
	 */
	@SuppressWarnings("unchecked")
	private void setBaseDataToView() {
		// A missing key leaves that view's layout text unchanged.
		if (baseData.get("clothes_title") != null) {
			cNameTV.setText(baseData.get("clothes_title").toString());
		}
		if (baseData.get("clothes_like") != null) {
			cLikeTV.setText(baseData.get("clothes_like").toString());
		}
		if (baseData.get("clothes_introduce") != null) {
			cIintroduceTV.setText(baseData.get("clothes_introduce").toString());
		}

		// 衣服的尺寸
		setSizeDataToView();
		if (baseData.get("evaluate_numb") != null) {
			menu2TV.setText("评论(" + baseData.get("evaluate_numb").toString()
					+ ")");
		}
		// 客服
		Map<String, String> sData = (Map<String, String>) baseData
				.get("customer_service");
		qqCDTV.setText(sData.get("qq"));
		weixinCDTV.setText(sData.get("weixin"));
		telCDTV.setText(sData.get("tel"));

		// 商品信息

		if (baseData.get("info") != null) {
			String htmlString = baseData.get("info").toString();
			MyTagHandler myTagHandler = new MyTagHandler(this);
			// Image tags in the HTML are resolved through URLImageParser bound to cInfoTV, and
			// tags Html does not handle go to MyTagHandler.
			cInfoTV.setText(Html.fromHtml(htmlString, new URLImageParser(
					cInfoTV, this), myTagHandler));
		}

		// 设置滑动图片
		List<String> adsData = (List<String>) baseData.get("image");
		CDVFAdapter cdvfAdapter = new CDVFAdapter(this, adsData);
		viewFlow.setFlowIndicator(indicator);
		// The slide interval is 5000 ms, but the automatic timer is stopped, so images move only
		// when the user swipes.
		viewFlow.setTimeSpan(5000);
		viewFlow.setSelection(0);
		viewFlow.stopAutoFlowTimer();
		viewFlow.setAdapter(cdvfAdapter);
		// The side buffer equals the image count: for example, 4 images give a buffer of 4.
		viewFlow.setmSideBuffer(adsData.size()); // 实际图片张数
	}

	/**
	 * 把衣服尺寸设置到视图里
	 */
	private void setSizeDataToView() {
		// Only a value whose text is empty is rejected; an empty list prints "[]" and still gets
		// an adapter.
		if (baseData.get("size") != null
				&& !TextUtils.isEmpty(baseData.get("size").toString())) {
			sizeData = (List<String>) baseData.get("size");
			ClothesSizeFlowAdapter adapter = new ClothesSizeFlowAdapter(this,
					sizeData);
			sizeFL.setAdapter(adapter);
		} else {
			ToastUtils.showShort(this, "没有找到尺寸信息");
		}

	}

	private void initView() {
		// getExtras() is used without a check, so the launcher must supply a clothes_id extra.
		clothes_id = getIntent().getExtras().getString("clothes_id");
		sizeFL.setOnTagClickListener(new OnTagClickListener() {

			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// The last tapped tag wins; nothing here clears selSize.
				selSize = sizeData.get(position);
				return true;
			}
		});
		pinglun_loadBT.setVisibility(View.GONE);
		loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		pinglun_loadBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the button for the spinning image; setPinLunData hides both once data is
				// merged.
				pinglun_loadBT.setVisibility(View.GONE);
				pinglun_loadIV.setVisibility(View.VISIBLE);
				pinglun_loadIV.startAnimation(loadAnimation);
			}
		});

	}

	/**
	 * 弹出分享窗口
	 */
	@Event(R.id.share_iv_cd_act)
	private void share(View view) {
		// The share popup is anchored to the view with id main in this layout.
		ShareUtils.showLinkPW(findViewById(R.id.main), this, getWindow());
	}

	/**
	 * 获得基本商品数据接口
	 */
	private void getBaseData() {
		Map<String, String> httpData = new HashMap<String, String>();
		// The reply arrives in the handler with arg1 100, which triggers setBaseDataToView.
		httpData.put("clothes_id", clothes_id);
		HttpHelper
				.postRequest(this, "http://api.shop.example/yimeng/product/goods_detail", httpData, handler,
						100, 1);
	}

	/**
	 * 设置评论界面的数据
	 * 
	 * @param type
	 *            1:覆盖；0：增加
	 */
	private void setPinLunData(int type) {
		// The list and adapter are created lazily and share the same list object, so
		// notifyDataSetChanged shows each merge.
		if (pinlunData == null) {
			pinlunData = new ArrayList<Map<String, String>>();
		}
		if (pinLunAdapter == null) {
			pinLunAdapter = new PinLunAdapter(this, pinlunData);
			pinlunLV.setAdapter(pinLunAdapter);
		}
		// Type 1 replaces and type 0 appends: with 5 shown and 3 new, type 1 leaves 3 and type 0
		// leaves 8.
		if (type == 1) {
			pinlunData.clear();
		}
		for (int i = 0; i < pinlunDataTemp.size(); i++) {
			pinlunData.add(pinlunDataTemp.get(i));
		}
		// After the merge the response list is emptied, so a repeat call without a new response
		// adds nothing.
		pinlunDataTemp.clear();
		pinLunAdapter.notifyDataSetChanged();
		pinglun_loadBT.setVisibility(View.GONE);
		pinglun_loadIV.setVisibility(View.GONE);
	}

	/**
	 * Set only when a comment response cannot be read as a list.
	 */
	private boolean getPinlunDataFlag = false;

	@Event(value = { R.id.xinxi_menu_cd_frg, R.id.pinlun_menu_cd_frg,
			R.id.shouhou_menu_cd_frg }, type = OnClickListener.class)
	private void onMenuClick(View view) {
		// All three tabs are reset to black text with no background, then only the tapped one is
		// highlighted.
		menu1TV.setTextColor(getResources().getColor(R.color.black));
		menu1TV.setBackgroundResource(R.drawable.no_bg);

		menu2TV.setTextColor(getResources().getColor(R.color.black));
		menu2TV.setBackgroundResource(R.drawable.no_bg);

		menu3TV.setTextColor(getResources().getColor(R.color.black));
		menu3TV.setBackgroundResource(R.drawable.no_bg);

		detailsV.setVisibility(View.GONE);
		pinlunV.setVisibility(View.GONE);
		shouhouV.setVisibility(View.GONE);
		switch (view.getId()) {
		case R.id.xinxi_menu_cd_frg:
			menu1TV.setTextColor(getResources().getColor(R.color.white));
			menu1TV.setBackgroundResource(R.drawable.bg1_but_seleted_clothes_details);
			detailsV.setVisibility(View.VISIBLE);
			pinlunV.setVisibility(View.GONE);
			shouhouV.setVisibility(View.GONE);
			break;
		case R.id.pinlun_menu_cd_frg:
			menu2TV.setTextColor(getResources().getColor(R.color.white));
			menu2TV.setBackgroundResource(R.drawable.bg2_but_seleted_clothes_details);
			pinlunV.setVisibility(View.VISIBLE);
			detailsV.setVisibility(View.GONE);
			shouhouV.setVisibility(View.GONE);
			// Comments are fetched only when this tab is opened, not on page load.
			getReturnData();
			break;
		case R.id.shouhou_menu_cd_frg:
			menu3TV.setTextColor(getResources().getColor(R.color.white));
			menu3TV.setBackgroundResource(R.drawable.bg3_but_seleted_clothes_details);
			shouhouV.setVisibility(View.VISIBLE);
			detailsV.setVisibility(View.GONE);
			pinlunV.setVisibility(View.GONE);
			break;
		}

	}

	private void getReturnData() {

		// A request is sent only while no comments are held and no earlier response has failed to
		// parse, so reopening the tab after comments load does not fetch again.
		if (!getPinlunDataFlag
				&& (pinlunData == null || pinlunData.size() == 0)) {
			Map<String, String> httpData = new HashMap<String, String>();
			httpData.put("clothes_id", clothes_id);
			HttpHelper.postRequest(ClothesDetailsActivity.this,
					"http://api.shop.example/yimeng/product/comment_list", httpData, handler, 200,
					1);
		}

	}

	@Event(R.id.buy_cd_act)
	private void onBuyButClick(View view) {
		if (TextUtils.isEmpty(selSize)) {
			ToastUtils.showShort(ClothesDetailsActivity.this, "请选择尺寸");
		} else {
			Map<String, String> httpData = new HashMap<String, String>();
			// The item id is sent under the product_id key, together with the chosen size.
			httpData.put("product_id", clothes_id);
			httpData.put("product_size", selSize);
			// A reply with arg1 400 shows a toast and opens MyClothesActivity.
			HttpHelper.postRequest(ClothesDetailsActivity.this,
					URL.GOTO_BUY, httpData, handler, 400,
					1);
		}

	}

	@Event(R.id.add_my_choths_cd_act)
	private void onAddMyClothesClick(View view) {
		if (TextUtils.isEmpty(selSize)) {
			ToastUtils.showShort(ClothesDetailsActivity.this, "请选择尺寸");
		} else {
			Map<String, String> httpData = new HashMap<String, String>();
			httpData.put("product_id", clothes_id);
			httpData.put("product_size", selSize);
			// A reply with arg1 500 shows the server message and adds one to the displayed like
			// count.
			HttpHelper.postRequest(ClothesDetailsActivity.this,
					URL.ADD_MY_CLOTHES, httpData, handler, 500,
					1);
		}

	}

	private void setSystemBar() {
		/* 把状态栏设置成透明 */
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#F35C85"));
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and keeps the other window flags, then
		// writes the attributes back.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initTitle() {
		// The title bar is an included layout: the left image closes this screen, the right image
		// is hidden, and the title is fixed.
		titleImg_left = (ImageView) titleBar
				.findViewById(R.id.leftimg_custom_title);
		titleImg_left.setVisibility(View.VISIBLE);
		titleImg_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleImg_right = (ImageView) titleBar
				.findViewById(R.id.rightimg_custom_title);
		titleImg_right.setVisibility(View.GONE);
		titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
		titleTV.setText("商品信息");
	}

	/**
	 * Being public and taking a View, this matches the signature of an android:onClick handler; it
	 * only shows a fixed toast.
	 */
	public void show(View v) {
		ToastUtils.showShort(this, "aaa");

	}

}
