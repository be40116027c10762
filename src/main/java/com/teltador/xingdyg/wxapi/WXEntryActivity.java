/*
 * Receives WeChat callbacks. The SDK's handleIntent parses the launching intent and calls onResp,
 * which posts the login code on EventBus for a successful authorisation and then closes the
 * screen.
 */
package com.teltador.xingdyg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltador.xingdyg.wxapi.eventbus.WXAuthCodeEvent;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录授权与分享的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives the new callback here instead of in onCreate; setIntent keeps
        // getIntent current.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        //授权成功,把code交给提现页面
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            EventBus.getDefault().post(new WXAuthCodeEvent(((SendAuth.Resp) resp).code));
        }
        // Finishes for every response, so the screen never stays visible.
        finish();
    }
}
