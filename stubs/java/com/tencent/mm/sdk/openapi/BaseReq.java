// Stand-in for the WeChat SDK: a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * Has no fields, while the WeChat SDK's BaseReq carries transaction and openId.
 */
public abstract class BaseReq {
}
