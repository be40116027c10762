/*
 * Collects a phone number and password, posts them to the login endpoint through HttpHelper, and
 * on a successful reply saves the returned user fields plus the typed credentials through
 * UserManager before closing. xUtils binds the layout and views in onCreate, and annotated click
 * handlers drive login, registration and password recovery. The handler field links the request to
 * its reply: postRequest receives it, and handleMessage later reads the EditTexts as they are at
 * that moment.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * @ClassName LoginActivity
 * @Description 登录
 *
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {

	@ViewInject(R.id.username_et_login_activity)
	private EditText userNameET;

	@ViewInject(R.id.userpwd_et_login_activity)
	private EditText userPwdET;

	@ViewInject(R.id.regiter_but_login_activity)
	private TextView registerTV;

	/**
	 * Built as a field, so it binds to the main thread's Looper. When handleErrorMessage returns
	 * null, nothing is saved and the screen stays open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResposeModle modle = HttpHelper.handleErrorMessage(LoginActivity.this, msg);
			if (modle != null) {
				// The reply data is renamed through convertLoginKeysMap. The two puts then add the
				// credentials under user_moble and user_password, replacing any keys of those
				// names.
				Map<String, String> userInfo = UserManager.convertLoginKeysMap((Map<String, Object>) modle.getData());
				userInfo.put("user_moble", userNameET.getText().toString());
				userInfo.put("user_password", userPwdET.getText().toString());
				UserManager.saveUserInfo(userInfo);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, since the injected fields stay null until xUtils binds them.
		x.view().inject(this);
		setSystemBar();
		initView();
	}

	private void initView() {
		// 注册按钮加下划线
		registerTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Checks the username before the password, so each tap shows at most one toast. The request is
	 * sent only when both fields are non-empty.
	 */
	@Event(R.id.login_but_login_activity)
	private void onLoginButClick(View v) {
		if (TextUtils.isEmpty(userNameET.getText())) {
			ToastUtils.showShort(this.getApplicationContext(), "用户名不能为空");
		} else {
			if (TextUtils.isEmpty(userPwdET.getText())) {
				ToastUtils.showShort(this.getApplicationContext(), "密码不能为空");
			} else {
				Map<String, String> httpData = new HashMap<>();
				httpData.put("phonenumb", userNameET.getText().toString());
				httpData.put("password", userPwdET.getText().toString());
				HttpHelper.postRequest(this, URL.LOGIN, httpData, handler, 100, 1);
			}
		}
	}

	/**
	 * 忘记密码
	 * 
	 * @param v
	 */
	@Event(value = R.id.forget_pwd_but_login_activity, type = View.OnClickListener.class)
	private void forgetPWD(View v) {
		startActivity(ForgetPwdActivity.class);
	}

	/**
	 * 注册
	 * 
	 * @param v
	 */
	@Event(value = R.id.regiter_but_login_activity, type = View.OnClickListener.class)
	private void regitser(View v) {
		startActivity(RegisterActivity.class);
	}

	/**
	 * Shared by forgetPWD and regitser. This screen is not finished, so it stays underneath on the
	 * back stack.
	 */
	private void startActivity(Class s) {
		Intent intent = new Intent();
		intent.setClass(this, s);
		startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 设置状态栏和导航栏
	 */
	private void setSystemBar() {
		// The translucent flag needs API 19 or later. The tint manager is set up on every version.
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
		// flags unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
