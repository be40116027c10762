// Stand-in for the WeChat SDK: WeChat answers every request at once at the app's wxapi entry
// activities; sign-in gives a fresh code, pay answers -1 (unpaid) unless a test set the next
// answer, shares are kept and answered OK. The static members are what tests and the server read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WXAPIFactory {
    public static final String EXTRA_RESP = "_wxapi_resp";
    public static final Set<String> registeredAppIds = Collections.synchronizedSet(new HashSet<String>());
    public static final List<SendMessageToWX.Req> sentShares = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());
    private static final Set<String> issuedCodes = Collections.synchronizedSet(new HashSet<String>());
    private static int codeCount;
    private static int nextPayResult = -1;

    /**
     * A test hook the WeChat SDK does not have; the value applies to the next PayReq only, and
     * sendReq then resets it to -1.
     */
    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    public static boolean isIssuedCode(String code) {
        return issuedCodes.contains(code);
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppIds.add(id);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = (BaseResp) intent.getSerializableExtra(EXTRA_RESP);
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                BaseResp resp;
                String entry = ".wxapi.WXEntryActivity";
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = "code-" + (++codeCount);
                    issuedCodes.add(auth.code);
                    resp = auth;
                } else if (req instanceof PayReq) {
                    resp = new PayResp();
                    resp.errCode = nextPayResult;
                    nextPayResult = -1;
                    entry = ".wxapi.WXPayEntryActivity";
                } else {
                    sentShares.add((SendMessageToWX.Req) req);
                    resp = new SendMessageToWX.Resp();
                }
                Intent intent = new Intent().setClassName(context, context.getPackageName() + entry);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_RESP, resp);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
