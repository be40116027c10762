/*
 * Runs a top-up flow. pay() asks WxHttpUtils for an order, and the handler's 200 branch turns the
 * reply into a PayModel and hands it to WXUtil.pay. The payment outcome comes back as a PayEvent
 * on the main thread through EventBus. On result code 0, onEvent reports the success with the same
 * payModel and money, and the handler's 100 branch closes the screen once that report is accepted.
 * The payModel and money fields carry state across these steps, so a PayEvent only has something
 * to report after pay() has run.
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
import com.teltador.xingdyg.wxapi.WXUtil;
import com.teltador.xingdyg.wxapi.WxHttpUtils;
import com.teltador.xingdyg.wxapi.eventbus.PayEvent;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends AppCompatActivity {

    @ViewInject(R.id.title_advise_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private ImageView titleImg_right;
    private TextView titleTV;

    @ViewInject(R.id.money_recharge_act)
    private EditText moneyET;
    /**
     * The amount parsed in pay(), kept so onEvent can send it along with the confirmed payment.
     */
    private int money;
    private Handler handler;
    /**
     * Built from the order reply and reused by onEvent. It stays null until an order reply
     * succeeds.
     */
    private PayModel payModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        initTitle();
        // The handler is built before any click can start a request, because pay() hands this
        // field to the request.
        initHandler();
        // Registration pairs with the unregister in onDestroy, so no PayEvent is delivered to a
        // destroyed screen.
        EventBus.getDefault().register(this);
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries the tag given with each request: 100 for the success report, 200
                // for the order. A null result from handleErrorMessage counts as failure.
                if (msg.arg1 == 100){
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(),msg);
                    if(resposeModle != null){
                        ToastUtils.showShort(RechargeActivity.this,"充值成功");
                        finish();
                    }
                }else if (msg.arg1 == 200){
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(RechargeActivity.this,msg);
                    if(resposeModle != null){
                        // Building the PayModel or starting the payment can throw on an unexpected
                        // reply. Any exception shows the retry toast instead of escaping the
                        // handler.
                        try{
                            payModel = new PayModel(resposeModle.getData());
                            WXUtil.pay(RechargeActivity.this,payModel);
                        }catch (Exception e){
                            ToastUtils.showLong(RechargeActivity.this,"支付失败,请重试");
                        }
                    }else{
                        ToastUtils.showLong(RechargeActivity.this,"支付失败,请重试");
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setSystemBar(){
        // The translucent status flag is only requested from API 19 up. Older devices still get
        // the bar tint below.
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
        if (on) {
            // The flag is set or cleared on the window's attributes, then written back so the
            // window applies the change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    private void initTitle() {
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("充值");
    }
    @Event(R.id.pay)
    private void pay(View view){
        // The keyboard is closed first so the toast isn't covered by it.
        KeyBoardUtils.closeKeybord(moneyET,this);
        if(TextUtils.isEmpty(moneyET.getText())){
            ToastUtils.showShort(RechargeActivity.this,"金额不能为空");
        }else{
            money = Integer.parseInt(moneyET.getText().toString());
            // Tag 200 routes the order reply to the handler branch that starts the payment.
            WxHttpUtils.getOrder(RechargeActivity.this,money,handler,200,1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayEvent event){
        // Result codes: 0 means success, -1 failure, -2 cancelled by the user. Any other value is
        // ignored.
        if(event.getResultCode() == 0){
            // Tag 100 routes the server's confirmation to the branch that shows the success toast
            // and finishes.
            WxHttpUtils.paySucess(this,payModel,money,handler,100);
        }else if(event.getResultCode() == -1){
            ToastUtils.showShort(RechargeActivity.this,"支付失败,请重试");
        }else if(event.getResultCode() == -2){
            ToastUtils.showShort(RechargeActivity.this,"取消支付");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
