/*
 * Resets a forgotten password in two server round trips, with one main-thread Handler receiving
 * every reply and timer tick. A tap on the code button posts the phone number with code 100. A
 * reply sets virState and starts a 60-second Timer, whose ticks return to the Handler as code 900
 * messages that relabel the button and finally re-enable it. The submit button is refused until
 * virState is set, checks the two password fields, and posts number, code and passwords with code
 * 200. A "success" flag closes the page, and onDestroy cancels the timer.
 */
package com.teltador.xingdyg;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码页面
 */
@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends Activity {
	@ViewInject(R.id.title_forgetpwd_activity)
	private View titleBar;//头部
	@ViewInject(R.id.username_et_forgetpwd_activity)
	private EditText userNameET;//用户名编辑

	@ViewInject(R.id.userpwd_et_forgetpwd_activity)
	private EditText userPwdET;//用户密码
	@ViewInject(R.id.confirm_userpwd_et_forgetpwd_activity)
	private EditText confirmPwdET;//确认用户密码编辑
	@ViewInject(R.id.vircode_et_forgetpwd_activity)
	private EditText virCodeET;//验证码编辑
	@ViewInject(R.id.getvificode_forgetpwd_activity)
	private Button getVirCodeBut;//获取验证码按钮
	@ViewInject(R.id.forgetpwd_but_forgetpwd_activity)
	private Button forgetpwdBut;//提交修改按钮
	private ImageView titleImg_left;//标题头部左边图标
	private ImageView titleImg_right;//标题头部右边图标
	private TextView titleTV;//标题
	private Handler handler;//网络获取数据处理者
	private Timer timer;//计时器
	/**
	 * Counts down from 60; it is decremented on the timer thread and reaches the button only
	 * through code 900 messages.
	 */
	private int timeNumb;//获取验证码按钮上的时间显示
	/**
	 * Set when a send-code reply arrives and cleared only in initView, so later submits pass the
	 * verification check for the rest of this activity's life.
	 */
	private boolean virState;//标示,用户是否接受到验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and binds the @Event click methods; it must come before
		// initTitle, which reads titleBar.
		x.view().inject(this);
		setSystemBar();
		initTitle();
		initView();
	}
	private void setSystemBar(){
		if(Build.VERSION.SDK_INT >= 19){//android 4.4版本以上,设置状态栏为透明
			//透明状态栏
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		//开激状态栏内部
		tintManager.setStatusBarTintEnabled(true);
		//开激导航其内部
		tintManager.setNavigationBarTintEnabled(true);
		//设置你想要的颜色
		tintManager.setTintColor(Color.parseColor("#F35C85"));
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on){
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if(on){
			winParams.flags |= bits;
		}else{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initView() {
		timer=new Timer();
		timeNumb=60;
		virState=false;
		// Built on the main thread, so messages sent from the timer thread and from HttpHelper are
		// handled where views may be touched; arg1 selects the case.
		handler=new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Code 900 is sent only by countDown's TimerTask, with arg2 holding the seconds
				// left.
				if(msg.arg1==900){
					setGetVirCodeBut(msg.arg2);
				}else if(msg.arg1==100){
					// Code 100 matches the send-code request; a null model re-enables the button
					// that getVirCode disabled, so the user can try again.
					ResposeModle modle= HttpHelper.handleErrorMessage(ForgetPwdActivity.this,msg);
					if(modle!=null){
						ToastUtils.showShort(ForgetPwdActivity.this,modle.getMessage());
						virState = true;
						countDown();
					}else{
						getVirCodeBut.setEnabled(true);
					}
				}else if(msg.arg1==200){
					ResposeModle modle= HttpHelper.handleErrorMessage(ForgetPwdActivity.this,msg);
						if(modle!=null){
							// Only a "success" flag closes the page; any other reply leaves the
							// form as it is.
							if(modle.getFlag().equals("success")){
								ToastUtils.showShort(ForgetPwdActivity.this,modle.getMessage());
								finish();
							}
						}
				}
			}
		};
	}
	@Event(value={R.id.getvificode_forgetpwd_activity})
	private void getVirCode(View view){
		if(TextUtils.isEmpty(userNameET.getText())){
			ToastUtils.showShort(this,"请输入手机号码");
		}else{
			// Stays disabled until a reply arrives, so a double tap cannot send two code requests.
			getVirCodeBut.setEnabled(false);
			Map<String,String> httpData=new HashMap<String,String>();
			httpData.put("mobile",userNameET.getText().toString());
			HttpHelper.postRequest(this,"https://www.service.example/yimeng/user/pwd_sendmobile",httpData,handler,100,1);
		}
	}
	@SuppressLint("NewApi")
	private void setGetVirCodeBut(int numb){
		// The first tick delivers 59 (60 minus one), so this branch runs once per countdown to
		// switch to the blue background.
		if(numb==59){
			if(Build.VERSION.SDK_INT>=14){
				getVirCodeBut.setBackground(getResources().getDrawable(R.drawable.bg_but_stoke_blue));//设置背景
			}
			getVirCodeBut.setText("重新发送("+numb+")");//设置文本
		}
		// Example: ticks give 59, 58 … 1 and the label reads 重新发送(n); the 60th tick, about 60 s
		// after the start, gives 0, which cancels the timer, restores the red background and
		// re-enables the button.
		if(numb>0){
			getVirCodeBut.setText("重新发送("+numb+")");//设置文本
		}else{
			timer.cancel();
			if(Build.VERSION.SDK_INT>=14){
				getVirCodeBut.setBackground(getResources().getDrawable(R.drawable.bg_but_stoke_red));//设置背景
			}
			getVirCodeBut.setText("获取验证码");//设置文本
			getVirCodeBut.setEnabled(true);//设置可以点击
		}
	}
	private void countDown(){
		getVirCodeBut.setEnabled(false);
		timeNumb=60;
		// A cancelled java.util.Timer cannot schedule again, so every countdown needs a new one;
		// the old one is cancelled first so that its thread ends.
		timer.cancel();
		timer=new Timer();
		// First run after 1000 ms, then every 1000 ms; run executes on the timer's own thread, so
		// it only sends a message and leaves all view changes to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeNumb--;
				Message msg=new Message();
				msg.arg1=900;
				msg.arg2=timeNumb;
				handler.sendMessage(msg);
			}
		},1000,1000);
	}
	@Event(value={R.id.forgetpwd_but_forgetpwd_activity})
	private void forgetpwd(View view){
		if(!virState){
			ToastUtils.showShort(this,"请先进行手机验证");
		}else{
			// Checks stop at the first failure; an empty confirm field fails the equality test
			// unless the password is also empty, which this check already catches.
			if(TextUtils.isEmpty(userPwdET.getText())){
				ToastUtils.showShort(this,"请输入密码");
				return;
			}
			if(!userPwdET.getText().toString().equals(confirmPwdET.getText().toString())){
				ToastUtils.showShort(this,"密码不一致");
				return;
			}
			Map<String,String> httpData=new HashMap<String ,String>();
			httpData.put("phonenumb",userNameET.getText().toString());
			httpData.put("verification_code",virCodeET.getText().toString());
			httpData.put("new_password",userPwdET.getText().toString());
			httpData.put("confirm_password",confirmPwdET.getText().toString());
			HttpHelper.postRequest(this,"https://www.service.example/yimeng/user/find_password/",httpData,handler,200,1);
		}
	}
	private void initTitle(){
		titleImg_left=(ImageView)titleBar.findViewById(R.id.leftimg_custom_title);
		titleImg_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleImg_left.setVisibility(View.VISIBLE);
		titleImg_right=(ImageView)titleBar.findViewById(R.id.rightimg_custom_title);
		titleImg_right.setVisibility(View.GONE);
		titleTV=(TextView)titleBar.findViewById(R.id.title_custom_title);
		titleTV.setText("忘记密码");
	}
	@Override
	protected void onDestroy() {
		// Stops further ticks so the timer thread no longer posts countdown messages for this
		// activity.
		timer.cancel();
		super.onDestroy();
	}
}
