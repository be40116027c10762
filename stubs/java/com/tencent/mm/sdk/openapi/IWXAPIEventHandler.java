// Stand-in for the WeChat SDK: receives WeChat's answers.
package com.tencent.mm.sdk.openapi;

/**
 * The SDK's handler also declares onReq for requests WeChat sends to the app; this one only
 * receives answers.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
