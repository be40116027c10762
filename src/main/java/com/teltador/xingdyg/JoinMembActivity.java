/*
 * Sells a membership of one, two or three months in three steps, with every server reply arriving
 * at one Handler keyed by arg1. onCreate registers with EventBus and requests prices (code 100).
 * Step one leads to the month choice; the second next button works only after the prices arrive,
 * then shows the payment view and fetches the wallet balance (code 200). If the balance covers the
 * chosen price, the pay button joins at once (code 500). Otherwise it orders the shortfall (code
 * 300), starts payment, and confirms a successful PayEvent with the server (code 400) before
 * joining. A successful join posts RefreshUserInfoEvent and closes the page.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.eventbus.RefreshUserInfoEvent;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.wxapi.PayModel;
import com.teltador.xingdyg.wxapi.WXUtil;
import com.teltador.xingdyg.wxapi.WxHttpUtils;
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

@ContentView(R.layout.activity_join_memb)
public class JoinMembActivity extends Activity {
    @ViewInject(R.id.title_joinmemb_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private ImageView titleImg_right;
    private TextView titleTV;
    @ViewInject(R.id.step1_view_joinmemb_activity)
    private View step_1_V;
    @ViewInject(R.id.step2_view_joinmemb_activity)
    private View step_2_V;
    @ViewInject(R.id.step1_tv_joinmemb_activity)
    private TextView step1_TV;
    @ViewInject(R.id.step2_tv_joinmemb_activity)
    private TextView step2_TV;
    @ViewInject(R.id.step3_tv_joinmemb_activity)
    private TextView step3_TV;
    @ViewInject(R.id.one_but_joinmemb_acvtivity)
    private Button one_But;

    @ViewInject(R.id.two_but_joinmemb_acvtivity)
    private Button two_But;
    @ViewInject(R.id.three_but_joinmemb_acvtivity)
    private Button three_But;
    private int redColor;//红色
    private int blackColor;//黑色
    @ViewInject(R.id.clothes_numb_joinmemb_activity)
    private TextView clothesNumbTV;
    @ViewInject(R.id.price_joinmemb_activity)
    private TextView priceTV;
    private Handler handle;//handle
    /**
     * Balance from the code 200 reply; refreshPayV compares it with selPrice.
     */
    private Double wallet = 0.00;//个人钱包中的余额
    /**
     * Becomes true only after the price reply is parsed; the step-two next button refuses to
     * continue before that.
     */
    private boolean getPriceFlag = false;
    /**
     * Kept from the order reply so onEvent can send the same order back with the payment
     * confirmation.
     */
    private PayModel payModel;//微信支付的信息实体
    private int cNumb;//衣物的数量
    private int cPrice1;//一月的价格
    private int cPrice2;//两月的价格
    private int cPrice3;//三月的价格
    /**
     * Price of the chosen period, shown and compared with wallet; it starts as cPrice1 because
     * selMouthNumb starts at 1.
     */
    private int selPrice;//选中月份好的价格
    private int selMouthNumb=1;
    /**
     * Shortfall that is ordered and confirmed; it stays 0 while the wallet covers the price.
     */
    private int payValue=0;//需要支付的金额
    @ViewInject(R.id.pay_but)
    private Button payBut;//支付按钮
    @ViewInject(R.id.pay_msg)
    private TextView payMsg;//显示余额
    @ViewInject(R.id.pay_v)
    private View payV;//支付布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        // Lets onEvent receive PayEvent on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initTitle();
        initHanlder();
        initView();
        // Sent at once so that getPriceFlag can be set before the user reaches the second next
        // button.
        getPrice();
    }

    private void initHanlder() {
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 100) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(JoinMembActivity.this, msg);
                    if (modle != null) {
                        getPriceFlag = true;
                        // Each price field must hold an integer string, or parseInt throws and the
                        // handler stops part-way.
                        cNumb = Integer.parseInt(modle.getClothes_num());
                        cPrice1 = Integer.parseInt(modle.getClothes_one_price());
                        selPrice=cPrice1;
                        cPrice2 = Integer.parseInt(modle.getClothes_two_price());
                        cPrice3 = Integer.parseInt(modle.getClothes_three_price());
                        clothesNumbTV.setText(String.valueOf(cNumb));
                        priceTV.setText(String.valueOf(cPrice1));
                    }
                } else if (msg.arg1 == 200) {
                    ResposeModle modle = HttpHelper.handleErrorMessageNoToast(JoinMembActivity.this, msg);
                    if (modle != null) {
                        // The reply's data must be a map holding an "account" number string; on a
                        // null model the toast below asks the user to reopen the page.
                        Map<String, String> temp = (Map<String, String>) modle.getData();
                        wallet = Double.parseDouble(temp.get("account"));
                        refreshPayV();
                    } else {
                        ToastUtils.showShort(JoinMembActivity.this, "查询金额失败,请检查网络链接并重新打开页面");
                    }
                } else if (msg.arg1 == 300) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(JoinMembActivity.this, msg);
                    if (modle != null) {
                        try {
                            // Any exception while building the pay model or starting payment ends
                            // in the same failure toast as a null reply.
                            payModel = new PayModel(modle.getData());
                            WXUtil.pay(JoinMembActivity.this, payModel);
                        } catch (Exception e) {
                            ToastUtils.showLong(JoinMembActivity.this, "支付失败,请重试");
                        }
                    } else {
                        ToastUtils.showLong(JoinMembActivity.this, "支付失败,请重试");
                    }
                }
                else if(msg.arg1==400){//支付成功后对微信支付后台通知的回执
                    // Code 400 answers the confirmation sent from onEvent; the membership is
                    // requested only after this reply is non-null.
                    ResposeModle modle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if (modle != null) {
                        joinMemb();//加入会员
                    }
                }else if(msg.arg1==500){//开通会员成功
                    ResposeModle modle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if (modle != null) {
                        // Uses the same level test as initTitle to choose between the opening and
                        // the renewal message.
                        if(UserManager.getUserInfo("user_level").equals("0")){
                            ToastUtils.showShort(JoinMembActivity.this,"开通会员成功");
                        }else{
                            ToastUtils.showShort(JoinMembActivity.this,"续费会员成功");
                        }
                        // Posted before finish so subscribers can reload user info.
                        EventBus.getDefault().post(new RefreshUserInfoEvent());
                        finish();
                    }
                }
            }
        };
    }

    private void initView() {
        redColor = getResources().getColor(R.color.title_color);
        blackColor = getResources().getColor(R.color.gray_text);
        step1_TV.setTextColor(redColor);
        step_1_V.setVisibility(View.VISIBLE);
        step_2_V.setVisibility(View.GONE);
    }

    @Event({R.id.next1_but_joinmemb_activity, R.id.next2_but_joinmemb_activity,
            R.id.one_but_joinmemb_acvtivity,R.id.two_but_joinmemb_acvtivity,
            R.id.three_but_joinmemb_acvtivity})
    private void nextStep(View view) {
        switch (view.getId()) {
            // Step one only swaps views and the step highlight; no server data is needed.
            case R.id.next1_but_joinmemb_activity:
                step1_TV.setTextColor(blackColor);
                step2_TV.setTextColor(redColor);
                step_1_V.setVisibility(View.GONE);
                step_2_V.setVisibility(View.VISIBLE);
                break;
            case R.id.one_but_joinmemb_acvtivity:
                selectNumb(1);
                break;
            case R.id.two_but_joinmemb_acvtivity:
                selectNumb(2);
                break;
            case R.id.three_but_joinmemb_acvtivity:
                selectNumb(3);
                break;
            case R.id.next2_but_joinmemb_activity:
                // Without prices both cPrice1 and selPrice stay 0 and any balance would cover
                // them, so continuing is blocked until the price reply is parsed.
                if(!getPriceFlag){
                    ToastUtils.showShort(this,"信息获取失败,请检查网络链接重新打开界面");
                }else{
                    step2_TV.setTextColor(blackColor);
                    step3_TV.setTextColor(redColor);
                    step_2_V.setVisibility(View.GONE);
                    payV.setVisibility(View.VISIBLE);
                    // The balance is fetched each time this step is entered, and refreshPayV runs
                    // on its reply.
                    getWallet();
                }
                break;
            default:
                break;
        }
    }
    private void getWallet(){
        HttpHelper.postRequest(this, URL.WALLET, null, handle, 200, 1);
    }
    /**
     * 刷新支付界面按钮状态以及事件
     */
    private void refreshPayV(){
        payV.setVisibility(View.VISIBLE);
        // Compares the balance with the price of the month count chosen before this step.
        if(wallet>=selPrice){
            payMsg.setText("你的余额为"+wallet+"元\n开通会员需要"+selPrice+"元\n点击下面的按钮,直接开通");
            payBut.setText("立即开通");
            // The listener is replaced on every refresh, so the button always acts on the latest
            // balance.
            payBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinMemb();
                }
            });
        }else{
            // Example: wallet 12.5 and selPrice 30 give walletInt 12 and payValue 18, so the cents
            // are dropped and balance plus payment is 30.5; a wallet of exactly 12 also gives 18.
            int walletInt=wallet.intValue();
            payValue=selPrice-walletInt;
            payMsg.setText("你的余额为"+wallet+"元\n开通会员还需要额外的"+payValue+"(取整数)元\n如果您任然要开通,请点击下方的按钮");
            payBut.setText("打开微信支付"+payValue+"元");
            payBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WxHttpUtils.getOrder(JoinMembActivity.this,payValue,handle,300,1);
                }
            });
        }
    }

    /**
     * 调用开通会员接口
     */
    private void joinMemb(){
        Map<String,String> httpData=new HashMap<String,String>();
        // Only the month count is sent with the join request.
        httpData.put("month",String.valueOf(selMouthNumb));
        HttpHelper.postRequest(this,URL.JOIN_MEMB,httpData,handle,500,1);
    }
    private void selectNumb(int numb) {
        // The month count is kept for joinMemb; all three buttons turn white before one is marked,
        // so a value outside 1 to 3 marks none and leaves selPrice unchanged.
        selMouthNumb=numb;
        one_But.setBackgroundResource(R.drawable.block_white);
        two_But.setBackgroundResource(R.drawable.block_white);
        three_But.setBackgroundResource(R.drawable.block_white);
        clothesNumbTV.setText(String.valueOf(cNumb));
        switch (numb) {
            case 1:
                one_But.setBackgroundResource(R.drawable.block_red);
                priceTV.setText(String.valueOf(cPrice1));
                selPrice=cPrice1;
                break;
            case 2:
                two_But.setBackgroundResource(R.drawable.block_red);
                priceTV.setText(String.valueOf(cPrice2));
                selPrice=cPrice2;
                break;
            case 3:
                three_But.setBackgroundResource(R.drawable.block_red);
                priceTV.setText(String.valueOf(cPrice3));
                selPrice=cPrice3;
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayEvent event){
        // Result 0 confirms with the server using the payModel and payValue from the order; -1 and
        // -2 only show a toast, and any other code is ignored.
        if(event.getResultCode()==0){
            WxHttpUtils.paySucess(this,payModel,payValue,handle,400);
        }else if(event.getResultCode()==-1){
            ToastUtils.showShort(this,"支付失败,请重试");
        }else if(event.getResultCode()==-2){
            ToastUtils.showShort(this,"取消支付");
        }
    }
    private void getPrice() {
        HttpHelper.postRequest(this, URL.JOINMEMB_PRICE, null, handle, 100, 1);
    }

    /**
     * android 4.4，以上版本支持状态栏与活动栏的颜色设置
     */
    private void setSystemBar() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so the flag is set only there; the tint
        // manager is set up on every version.
        if (Build.VERSION.SDK_INT >= 19) {//android 4.4版本以上,设置状态栏为透明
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
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        // The stored "user_level" must not be null, since equals is called on it; "0" shows the
        // opening title and any other value shows the renewal title.
        if(UserManager.getUserInfo("user_level").equals("0")){
            titleTV.setText("开通会员");
        }else{
            titleTV.setText("续费会员");
        }

    }


}
