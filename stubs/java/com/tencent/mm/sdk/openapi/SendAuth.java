// Stand-in for the WeChat SDK: sign-in request and its answer.
package com.tencent.mm.sdk.openapi;

/**
 * No state field, though the SDK's Req and Resp both carry one.
 */
public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
