/*
 * Reuses the parent's intent handling but posts every payment result code as a PayEvent, success
 * or not, then closes.
 */
package com.teltador.xingdyg.wxapi;

import com.teltador.xingdyg.wxapi.eventbus.PayEvent;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付的回调
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new PayEvent(resp.errCode));
        finish();
    }
}
