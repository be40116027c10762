/*
 * Shows the signed-in user's invitation code, a QR bitmap and a share link, all built from
 * UserManager and ShareUtils. onCreate has to inject views first, because every later step writes
 * to the injected fields. It then tints the system bars, wires the back icon and fills the three
 * views. Taps on the share buttons open ShareUtils popups, and the people button opens
 * SharePeopleActivity. Both are bound through xUtils @Event annotations rather than explicit
 * listeners.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.share.ShareUtils;
import com.teltador.xingdyg.utils.ActivityUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_share)
public class ShareActivity extends Activity {
	@ViewInject(R.id.leftimg_title_share_act)
	private ImageView titleImg_left;
	@ViewInject(R.id.qr_iv_share_act)
	private ImageView iv;
	@ViewInject(R.id.share_code)
	private TextView shareCodeTV;
	@ViewInject(R.id.share_link_tv_share_act)
	private TextView sharedLinkTV;
	/**
	 * Keeps a reference to the QR bitmap after it is handed to iv.
	 */
	private Bitmap qrBM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the @ContentView layout and fills the @ViewInject fields; until this runs,
		// titleImg_left, iv and the text views are null.
		x.view().inject(this);
		setSystemBar();
		initTitle();
		shareCodeTV.setText("我的邀请码: "+UserManager.getUserInfo("user_recommend_code"));
		generateQRCode();
		String linkUrl = ShareUtils.getLinkUrl(this);
		sharedLinkTV.setText(linkUrl);
	}

	private void generateQRCode() {
		qrBM=ShareUtils.getSharedQR(this);
		iv.setImageBitmap(qrBM);
	}

	/**
	 * One handler serves both share buttons and branches on the clicked view's id. ShareUtils gets
	 * the R.id.main root view, this activity and its window.
	 */
	@Event({ R.id.share_qr, R.id.share_link })
	private void shared(View view) {
		switch (view.getId()) {
		case R.id.share_qr:
			ShareUtils.showQRPW(findViewById(R.id.main), this,getWindow());
			break;
		case R.id.share_link:
			ShareUtils.showLinkPW(findViewById(R.id.main), this,getWindow());
			break;
		default:
			break;
		}
	}
	@Event(R.id.share_people)
	private void sharePeople(View view) {
		ActivityUtil.startActivity(this, SharePeopleActivity.class, null);
	}

	private void setSystemBar() {
		// FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices skip it and only get
		// the tint manager setup.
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
			// OR sets just the translucent bit and AND-NOT clears just that bit, leaving the other
			// window flags as they were; setAttributes is what applies the change.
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
	}
}
