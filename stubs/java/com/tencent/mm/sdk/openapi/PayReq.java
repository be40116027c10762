// Stand-in for the WeChat SDK: a payment request.
package com.tencent.mm.sdk.openapi;

/**
 * Plain fields only; the SDK's PayReq also carries extData.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
