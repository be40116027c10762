/*
 * Screen for entering a phone number and a verification code, with a 60-second resend countdown on
 * the code button. Tapping the code button checks the number's length and starts a Timer that
 * ticks once a second on a background thread. Each tick posts the remaining seconds to the
 * Handler, which updates the button on the main thread and stops the timer at zero. getVirCodeFlag
 * records that a countdown was started, and save checks that flag and the typed code. onDestroy
 * cancels the timer so ticks stop with the activity.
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

import com.teltador.xingdyg.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bound_phone)
public class BoundPhoneActivity extends Activity {

    @ViewInject(R.id.title_boundphone_activity)
    private View titleBar;
    private ImageView titleImg_left,titleImg_right;
    private TextView titleTV;

    @ViewInject(R.id.phone_et_boundphone_activity)
    private EditText phoneNumbET;
    @ViewInject(R.id.vircode_et_boundphone_activity)
    private EditText virCodeET;

    //获取验证码相关
    @ViewInject(R.id.getvificode_boundphone_activity)
    private Button getVirCodeBut;

    private boolean getVirCodeFlag = false;//判断是否可以保存信息用的 如果未获取验证码不能保存信息
    private String phoneNumb;
    /**
     * Decremented on the timer thread and handed to the UI in msg.arg2 rather than being read
     * there.
     */
    private int timeNumb;//倒计时
    private Handler handler;
    /**
     * Replaced on each countdown because a cancelled Timer cannot schedule again. The one created
     * in initView lets countDown and onDestroy call cancel without a null check.
     */
    private Timer timer;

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
        timeNumb = 60;
        handler = new Handler(){
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                // 900 marks a countdown tick, and arg2 carries the seconds left.
                if(msg.arg1 == 900) setGetVirCodeBut(msg.arg2);
            }
        };

    }

    @Event(value = {R.id.getvificode_boundphone_activity,R.id.save_boundphone_activity})
    private void onButClick(View view){
        switch (view.getId()){
            case R.id.getvificode_boundphone_activity:
                getVirCode();
                break;
            case R.id.save_boundphone_activity:
                save();
                break;
        }
    }

    private void getVirCode() {
        if(TextUtils.isEmpty(phoneNumbET.getText())){
            ToastUtils.showShort(this,"请输入手机号码");
        }else {
            phoneNumb = phoneNumbET.getText().toString() ;
            // Accepts any entry of 11 to 14 characters, whatever they are. An 11-character entry
            // passes, while a 10-character one is rejected with a toast.
            if(phoneNumb.length() <11 || phoneNumb.length() >14){
                ToastUtils.showShort(this,"请输入正确的手机号码");
            }else {
                countDown();
            }
        }
    }

    private void countDown() {
        getVirCodeFlag = true ;
        // Disabling the button keeps a second tap from starting another countdown while one is
        // running.
        getVirCodeBut.setEnabled(false);
        timeNumb = 60;
        // A cancelled Timer throws IllegalStateException on schedule, so the old one, from
        // initView or a previous countdown, is cancelled and replaced.
        timer.cancel();
        timer = new Timer();
        // The first tick comes after one second and then every second. The first message carries
        // 59 and the sixtieth carries 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeNumb -- ;
                android.os.Message msg = new android.os.Message();
                msg.arg1 = 900;
                msg.arg2 = timeNumb;
                handler.sendMessage(msg);
            }
        },1000,1000);
    }

    @SuppressLint("NewApi")
    private void setGetVirCodeBut(int numb) {
        // 59 is only seen on the first tick, so the blue background is set once per countdown.
        if(numb == 59){
            if(Build.VERSION.SDK_INT >= 14)getVirCodeBut.setBackground(getResources().getDrawable(R.drawable.bg_but_stoke_blue));
            getVirCodeBut.setText("重新发送("+numb+")");
        }
        // At 0, sixty seconds after the tap, the timer is cancelled and the button gets back its
        // red background, its original text and its enabled state.
        if(numb > 0){
            getVirCodeBut.setText("重新发送("+numb+")");
        }else {
            timer.cancel();
            if(Build.VERSION.SDK_INT >= 14)getVirCodeBut.setBackground(getResources().getDrawable(R.drawable.bg_but_stoke_red));
            getVirCodeBut.setText("获取验证码");
            getVirCodeBut.setEnabled(true);
        }
    }

    private void save() {
        // Checks in order that a countdown has been started and that a code was typed, and shows a
        // toast for the first check that fails.
        if(!getVirCodeFlag){
            ToastUtils.showShort(this,"请先获取验证码");
        }else {
            if(TextUtils.isEmpty(virCodeET.getText())){
                ToastUtils.showShort(this,"请输入验证码");
            }
        }
    }

    private void setSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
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
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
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
        titleTV.setText("绑定手机");

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from posting to the handler after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
