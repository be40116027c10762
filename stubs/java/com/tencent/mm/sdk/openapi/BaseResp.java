// Stand-in for the WeChat SDK: WeChat's answer (0 ok, -1 failed, -2 cancelled).
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

/**
 * Holds only errCode; the SDK's BaseResp also carries errStr, transaction and openId.
 */
public abstract class BaseResp implements Serializable {
    public int errCode;
}
