/*
 * Runs phone sign-up through two server requests that share one Handler. Tapping the code button
 * validates the phone length, disables the button and posts the number. A success reply (tag 200)
 * starts a 60-second countdown: its Timer thread posts tag-900 messages so the button is updated
 * on the main thread. A failed reply re-enables the button. Tapping register checks the password
 * fields, the agreement toggle and the invite code before posting the form. A success reply (tag
 * 300) shows the server message and closes the screen.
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

@ContentView(R.layout.activity_register)
public class RegisterActivity extends Activity {
    @ViewInject(R.id.title_register_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private ImageView titleImg_right;
    private TextView titleTV;

    @ViewInject(R.id.username_et_register_activity)
    private EditText userNameET;
    @ViewInject(R.id.vircode_et_register_activity)
    private EditText virCodeET;
    @ViewInject(R.id.userpwd_et_register_activity)
    private EditText userPwdET;
    @ViewInject(R.id.confirm_userpwd_et_register_activity)
    private EditText confirmPwdET;
    @ViewInject(R.id.invicode_et_register_activity)
    private EditText inviCodeET;
    @ViewInject(R.id.getvificode_register_activity)
    private Button getVirCodeBut;
    @ViewInject(R.id.register_but_register_activity)
    private Button registerBut;
    @ViewInject(R.id.agreement_register_activity)
    private TextView agreementTV;
    @ViewInject(R.id.selectAgreenment_register_activity)
    private ImageView selectAgreement;

    /**
     * Toggled only by selectAgreenment; register refuses to post while it is false.
     */
    private boolean agreeFlag = false;
    private Timer timer;//获取验证码处理定时器
    /**
     * Seconds left in the countdown. It is decremented on the Timer thread and handed to the UI
     * through message arg2.
     */
    private int timeNumb;
    private boolean virState;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        initTitle();
        initView();
    }

    private void initView() {
        timer = new Timer();
        timeNumb =  60;
        virState = false;
        // Created with the default constructor during onCreate, so messages run on the main thread
        // where the button may be changed.
        handler = new Handler(){
            @Override
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                // 900 is a countdown tick with the remaining seconds in arg2, 200 the code-request
                // reply, and 300 the register reply. A null from handleErrorMessage means the
                // request failed.
                if (msg.arg1 == 900){
                    setGetVirCodeBut(msg.arg2);
                }else if(msg.arg1 == 200){
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(),msg);
                    if(resposeModle!=null){
                        ToastUtils.showShort(RegisterActivity.this,resposeModle.getMessage());
                        countDown();
                    }else{
                        // The button was disabled before sending, so a failed code request
                        // re-enables it to allow a retry.
                        getVirCodeBut.setEnabled(true);
                    }
                }else if(msg.arg1 == 300){
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(),msg);
                    if(resposeModle != null){
                        ToastUtils.showShort(RegisterActivity.this,resposeModle.getMessage());
                        finish();
                    }
                }
            }
        };
    }

    @Event(R.id.getvificode_register_activity)
    private void getVirCode(View view){
        if(virUserName()) {
            // Disabling the button before posting keeps repeated taps from sending several codes
            // while the request is in flight.
            getVirCodeBut.setEnabled(false);
            Map<String, String> map = new HashMap<>();
            map.put("mobile", userNameET.getText().toString());
            // Tag 200 routes the reply to the branch that starts the countdown on success.
            HttpHelper.postRequest(RegisterActivity.this, "https://www.shop.example/yimeng/user/sendmobile", map, handler, 200, 1);
        }
    }
    @SuppressLint("NewApi")
    private void setGetVirCodeBut(int numb){
        // The first tick after a 60-second start reports 59, so the counting style is applied
        // once, at the start of each countdown.
        if(numb == 59){
            if(Build.VERSION.SDK_INT>=14) {
                getVirCodeBut.setBackground(getResources().getDrawable(R.drawable.bg_but_stoke_blue));
            }
            getVirCodeBut.setText("重新发送("+numb+")");
        }
        // Ticks above zero only show the remaining seconds. At 0, reached 60 ticks after
        // countDown, the timer stops, the original style and label return, and the button works
        // again.
        if(numb>0){
            getVirCodeBut.setText("重新发送("+numb+")");
        }else {
            timer.cancel();
            if(Build.VERSION.SDK_INT>=14) {
                getVirCodeBut.setBackground(getResources().getDrawable(R.drawable.bg_but_stoke_red));
            }
            getVirCodeBut.setText("获取验证码");
            getVirCodeBut.setEnabled(true);
        }
    }

    /**
     * Only the length is checked, 6 to 14 characters inclusive. For example, an 11-character
     * number passes, while 5 or 15 characters show the error toast and return false.
     */
    private boolean virUserName(){
        String userName = userNameET.getText().toString();
        boolean b = false;
        if(TextUtils.isEmpty(userName)){
            ToastUtils.showShort(RegisterActivity.this,"请输入手机号码");
        }else {
            if(userName.length()>=6&&userName.length()<=14) {
                b = true;
            } else {
                ToastUtils.showShort(RegisterActivity.this, "请输入正确的手机号码");
            }
        }
        return b;
    }
    //读秒
    private void countDown(){
        // A java.util.Timer can't schedule tasks after cancel, so the old one is cancelled and
        // replaced. This also stops any earlier countdown from ticking alongside the new one.
        getVirCodeBut.setEnabled(false);
        timeNumb = 60;
        timer.cancel();
        timer = new Timer();
        // The task first runs after 1000 ms, then every 1000 ms. It runs off the main thread, so
        // it only posts a message and leaves all view work to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeNumb --;
                Message msg = new Message();
                msg.arg1 = 900;
                msg.arg2 = timeNumb;
                handler.sendMessage(msg);
            }
        },1000,1000);
    }

    @Event(R.id.register_but_register_activity)
    private void register(View view){
        // Checks run in this order and stop at the first failure, each with its own toast. The
        // phone number and verification code are sent as typed.
        if(TextUtils.isEmpty(userPwdET.getText())) {
            ToastUtils.showShort(RegisterActivity.this, "请输入密码");
        }else if(!userPwdET.getText().toString().equals(confirmPwdET.getText().toString())){
            ToastUtils.showShort(RegisterActivity.this, "密码不一致");
        }else if(!agreeFlag){
            ToastUtils.showShort(RegisterActivity.this, "请同意用户协议");
        }else if(TextUtils.isEmpty(inviCodeET.getText())){
            ToastUtils.showShort(RegisterActivity.this, "邀请码不能为空");
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("phonenumb", userNameET.getText().toString());
            map.put("verification_code", virCodeET.getText().toString());
            map.put("password", userPwdET.getText().toString());
            map.put("confirm_password", confirmPwdET.getText().toString());
            map.put("invite_code", inviCodeET.getText().toString());
            // Tag 300 routes the reply to the branch that shows the message and closes the screen.
            HttpHelper.postRequest(RegisterActivity.this, "https://www.shop.example/yimeng/user/register/", map, handler, 300, 1);
        }
    }

    @Event(R.id.selectAgreenment_register_activity)
    private void selectAgreenment(View view){
        // The flag and the checkbox image are flipped together, so the picture always matches what
        // register checks.
        if(!agreeFlag){
            agreeFlag =true;
            selectAgreement.setImageResource(R.drawable.selected);
        }else{
            agreeFlag = false;
            selectAgreement.setImageResource(R.drawable.select);
        }
    }
    private void initTitle() {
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
        titleTV.setText("注册");
    }
    @Event(R.id.to_login_register_activity)
    private void login(View view){
        finish();
    }

    private void setSystemBar(){
        // Translucent status is only requested on API 19 and up. The tint applies to the status
        // and navigation bars on every level.
        if(Build.VERSION.SDK_INT>=19) {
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
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The flag is changed on the window's attributes and then written back so the window takes
        // it up.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread, so no tick is posted after the screen is gone. The
        // timer is created in onCreate, so it is never null here.
        timer.cancel();
        super.onDestroy();
    }
}
