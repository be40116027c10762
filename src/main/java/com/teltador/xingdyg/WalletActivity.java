/*
 * Shows the wallet balance and runs withdrawals through WeChat authorisation. The balance is
 * fetched on every onResume, and replies reach one handler routed by msg.arg1. A withdrawal starts
 * with WXUtil.auth; the auth code comes back as a WXAuthCodeEvent on the EventBus and is exchanged
 * for user info (tag 200). A valid openid opens the amount popup, and submitting posts the openid
 * and amount (tag 300), then refreshes the balance. The EventBus registration in onCreate is
 * paired with the unregister in onDestroy.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ActivityUtil;
import com.teltador.xingdyg.utils.GsonUtils;
import com.teltador.xingdyg.utils.KeyBoardUtils;
import com.teltador.xingdyg.utils.PopupWindowUtil;
import com.teltador.xingdyg.utils.ScreenUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.wxapi.WXInfoModle;
import com.teltador.xingdyg.wxapi.WXUtil;
import com.teltador.xingdyg.wxapi.eventbus.WXAuthCodeEvent;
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
 * 钱包Activity
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends Activity {
    //余额
    @ViewInject(R.id.balance_wallet_act)
    private TextView wallet;

    //主View
    @ViewInject(R.id.main)
    private View mainV;
    //提现PopuWindow
    private PopupWindow popupWindow;
    //提现Button
    private Button tixianBut;
    //提现金额
    private EditText moneyTV;

    //微信用户信息
    private WXInfoModle wxInfoModle;
    /**
     * The single reply target for the balance (100), the WeChat user lookup (200) and the payout
     * (300) requests.
     */
    private Handler handler;

    /**
     * OnCreat
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registration has to happen before any auth starts so the code event is received;
        // onDestroy removes it.
        EventBus.getDefault().register(this);
        setSystemBar();
        initHandler();
        createPW();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 100) {
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if (resposeModle != null) {
                        // The payload is read as a string map, and its "account" entry is shown as
                        // the balance text.
                        Map<String, String> temp = (Map<String, String>) resposeModle.getData();
                        wallet.setText(temp.get("account"));
                    }
                } else if (msg.arg1 == 200) {
                    // An arg2 of 102 on the lookup reply is treated as a failed lookup.
                    if (msg.arg2 == 102) {
                        ToastUtils.showShort(WalletActivity.this, "获取用户信息失败,请重新尝试");
                    } else {
                        // This reply is parsed directly instead of going through
                        // handleErrorMessage, and a missing openid counts as failure just like a
                        // failed parse.
                        wxInfoModle = GsonUtils.getGson().fromJson(msg.obj.toString(), WXInfoModle.class);
                        if (wxInfoModle == null || TextUtils.isEmpty(wxInfoModle.getOpenid())) {
                            ToastUtils.showShort(WalletActivity.this, "获取用户信息失败,请重新尝试");
                        } else {
                            showPW();
                        }
                    }
                } else if (msg.arg1 == 300) {
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(WalletActivity.this, msg);
                    if (resposeModle != null) {
                        ToastUtils.showShort(WalletActivity.this, resposeModle.getMessage());
                        // After a payout reply is shown, the balance is fetched again to reflect
                        // it.
                        getData();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded here rather than in onCreate, so it also refreshes after
        // returning from the recharge or history screens.
        getData();
    }

    private void getData() {
        // The balance request sends no parameters; its reply comes back under tag 100.
        HttpHelper.postRequest(this, URL.WALLET, null, handler, 100, 1);
    }

    private void setSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#F35C85"));// 根据自己的应用情况自己选择合适的颜色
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

    //--------点击事件------------
    @Event({R.id.back_wallet_act, R.id.details_wallet_act, R.id.recharge_v, R.id.withdraw_v})
    private void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.back_wallet_act:
                finish();
                break;
            //明细
            case R.id.details_wallet_act:
                Intent hisIntent = new Intent();
                hisIntent.setClass(this, WalletHisActivity.class);
                startActivity(hisIntent);
                break;
            //充值
            case R.id.recharge_v:
                ActivityUtil.startActivity(this, RechargeActivity.class, null);
                break;
            //提现
            case R.id.withdraw_v:
                // Only starts authorisation; the flow continues when onEvent receives the auth
                // code.
                WXUtil.auth(this);
                break;
        }
    }
    //---------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXAuthCodeEvent wxAuthCodeEvent) {
        //拼接URL
        String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret="+WXUtil.APP_SECTET+"&code="+wxAuthCodeEvent.code+"&grant_type=authorization_code";
        // The code is exchanged with a GET request; the reply is handled under tag 200 and opens
        // the amount popup when an openid is present.
        HttpHelper.getRequest(this,url,null,handler,200,1);
    }

    /**
     * 创建PW
     */
    private void createPW() {
        //PW盘View
        View view = LayoutInflater.from(this).inflate(R.layout.item_qixian, null);
        //提现
        tixianBut = (Button) view.findViewById(R.id.pay);
        //提现金额
        moneyTV = (EditText) view.findViewById(R.id.money);

        tixianBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeybord(moneyTV, WalletActivity.this);
                // An empty amount is refused with a toast, and the popup stays open.
                if (TextUtils.isEmpty(moneyTV.getText())) {
                    ToastUtils.showLong(WalletActivity.this, "提现金额不能为空");
                } else {
                    //提现
                    tiXian(wxInfoModle);
                }
            }
        });
        // Built once in onCreate, so showPW only displays it and the amount text remains between
        // openings.
        popupWindow = PopupWindowUtil.getPopWindow(view, this, (int) (ScreenUtils.getScreenWidth(this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT, true, R.drawable.no_bg, true, true, R.style.PopupAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtil.setWindowAlphaHaveAnim(getWindow(), 1f, 25, 0.1f);
            }
        });
    }

    /**
     * 提现
     */
    private void tiXian(WXInfoModle wxInfoModle) {
        // Uses the openid stored by the tag 200 handler, so it relies on a lookup having succeeded
        // before this popup was shown.
        popupWindow.dismiss();
        Map<String, String> map = new HashMap<>();
        map.put("openid", wxInfoModle.getOpenid());
        // The whole-number amount is multiplied by 100 before sending; for example, entering 12
        // sends total_fee "1200".
        map.put("total_fee", String.valueOf((Integer.parseInt(moneyTV.getText().toString()) * 100)));
        HttpHelper.postRequest(this, URL.PAY_TO_USER, map, handler, 300, 1);
    }

    /**
     * 显示PW
     */
    private void showPW() {
        popupWindow.showAtLocation(mainV, Gravity.CENTER, 0, 0);
        // Dims the window to 0.5 while the popup is up; the dismiss listener restores it to 1.
        PopupWindowUtil.setWindowAlphaHaveAnim(getWindow(), 0.5f, 25, 0.1f);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the EventBus before the Activity is torn down, balancing the register
        // call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
