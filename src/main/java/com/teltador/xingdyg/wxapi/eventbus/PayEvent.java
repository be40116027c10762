/*
 * Carries the WeChat payment errCode from WXPayEntryActivity to EventBus subscribers.
 */
package com.teltador.xingdyg.wxapi.eventbus;

/**
 * 微信支付结果: 0成功, -1失败, -2取消
 */
public class PayEvent {
    private int resultCode;

    public PayEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
