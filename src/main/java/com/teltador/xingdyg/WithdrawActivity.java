/*
 * Withdrawal screen. onCreate reads the wallet balance passed in the Intent, sets up the status
 * bar, the title bar and the result handler, and registers for EventBus events. Tapping the
 * confirm button hides the keyboard and, when an amount was typed, sends it through HttpHelper;
 * replies come back to the handler. PayEvent posts are shown as a toast on the main thread, and
 * onDestroy unregisters from EventBus.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.KeyBoardUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.wxapi.PayModel;
import com.teltador.xingdyg.wxapi.eventbus.PayEvent;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提现
 */
@ContentView(R.layout.activity_withdraw)
public class WithdrawActivity extends AppCompatActivity {
    @ViewInject(R.id.money_recharge_act)
    private EditText moneyET;//提现金额

    @ViewInject(R.id.title_advise_activity)
    private View titleBar;//标题
    private ImageView titleImg_left;
    private ImageView titleImg_right;
    private TextView titleTV;

    private PayModel payModel;//支付信息
    private Handler handler;
    private String walletString;
    private int wallet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Requires extras holding a numeric "wallet" string: missing extras throw
        // NullPointerException and a non-number throws NumberFormatException. intValue truncates
        // toward zero, so "12.75" gives 12.
        walletString = getIntent().getExtras().getString("wallet");
        Double walletD = Double.parseDouble(walletString);
        wallet = walletD.intValue();

        setSystemBar();//设置状态栏样式
        initTitle();
        initHandler();
        // Registered here and unregistered in onDestroy(), so a recreated screen leaves no old
        // instance registered.
        EventBus.getDefault().register(this);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Code 100 replies show the server's message as a toast when handleErrorMessage
                // returns a model; a null model shows nothing more here.
                if (msg.arg1 == 100) {
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if(resposeModle != null){
                        ToastUtils.showShort(WithdrawActivity.this,resposeModle.getMessage());
                    }
                } else if(msg.arg1 == 200){
                }
            }
        };
    }

    private void setSystemBar() {
        // 初始化状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // 自己定义顶部菜单栏的颜色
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

    /**
     * The title bar is an included layout, so its parts are looked up inside titleBar: the left
     * image closes the screen, the right one is hidden, and the title text is set.
     */
    private void initTitle() {
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WithdrawActivity.this.finish();
            }
        });

        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("\u63d0\u73b0");
    }

    /**
     * xUtils binds this method to the button's click during the x.view().inject call in onCreate.
     */
    @Event(value = {R.id.recharge_click_recharge_act}, type = View.OnClickListener.class)
    private void pay(View view) {
        // The keyboard is closed before validation, so it is hidden on both the empty and the send
        // path.
        KeyBoardUtils.closeKeybord(moneyET, this);
        // TextUtils.isEmpty only catches zero-length text, so spaces or a non-numeric entry are
        // still sent.
        if (TextUtils.isEmpty(moneyET.getText())) {
            ToastUtils.showShort(WithdrawActivity.this, "\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
        } else {
            final int TAG = 1;
            Map<String, String> httpData = new HashMap<String, String>();
            httpData.put("", moneyET.getText().toString());
            HttpHelper.postRequest(this, "", httpData, handler, 200, TAG);

        }
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, where the toast must run; the
     * event's result code is shown as plain text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayEvent event){
        ToastUtils.showLong(WithdrawActivity.this,String.valueOf(event.getResultCode()));
    }

    /**
     * 销毁画面,加入取消注册事件
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
