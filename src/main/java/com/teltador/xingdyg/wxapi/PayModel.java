/*
 * Holds the WeChat payment fields read from a server reply map; WXUtil.pay copies them into a
 * PayReq.
 */
package com.teltador.xingdyg.wxapi;

import java.util.Map;

/**
 * 微信支付的信息实体(user_pay_three返回的data)
 */
public class PayModel {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public PayModel(Object replyData) {
        // replyData must be a Map with String values under these lowercase keys. A missing key
        // leaves its field null, and a null replyData makes the first get throw
        // NullPointerException.
        Map<String, String> data = (Map<String, String>) replyData;
        appId = data.get("appid");
        partnerId = data.get("partnerid");
        prepayId = data.get("prepayid");
        // Read from the reply's "package" key; the field has another name because package is a
        // Java keyword.
        packageValue = data.get("package");
        nonceStr = data.get("noncestr");
        timeStamp = data.get("timestamp");
        sign = data.get("sign");
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
