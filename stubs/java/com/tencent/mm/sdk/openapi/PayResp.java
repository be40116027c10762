// Stand-in for the WeChat SDK: the answer to a payment request.
package com.tencent.mm.sdk.openapi;

/**
 * Carries only errCode; the SDK's PayResp also returns prepayId and extData.
 */
public class PayResp extends BaseResp {
}
