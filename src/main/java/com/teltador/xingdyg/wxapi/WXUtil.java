/*
 * Static entry points for WeChat payment, login authorisation and sharing. Each builds an SDK
 * request and sends it through a new IWXAPI made for APP_ID. The results come back later as
 * EventBus events from WXPayEntryActivity and WXEntryActivity.
 */
package com.teltador.xingdyg.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信支付、登录授权与分享
 */
public class WXUtil {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECTET = "YOUR_WX_APP_SECRET";

    //微信支付,结果由WXPayEntryActivity发出PayEvent
    public static void pay(Activity activity, PayModel payModel) {
        // Copies all seven fields of the server-provided PayModel unchanged; nothing is computed
        // or signed here.
        PayReq req = new PayReq();
        req.appId = payModel.getAppId();
        req.partnerId = payModel.getPartnerId();
        req.prepayId = payModel.getPrepayId();
        req.packageValue = payModel.getPackageValue();
        req.nonceStr = payModel.getNonceStr();
        req.timeStamp = payModel.getTimeStamp();
        req.sign = payModel.getSign();
        WXAPIFactory.createWXAPI(activity, APP_ID).sendReq(req);
    }

    //微信授权登录,code由WXEntryActivity发出WXAuthCodeEvent
    public static void auth(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; the callback handled in WXEntryActivity forwards only the
        // auth code.
        req.scope = "snsapi_userinfo";
        WXAPIFactory.createWXAPI(activity, APP_ID).sendReq(req);
    }

    //分享网页,timeline为true时分享到朋友圈
    public static void shareWebPage(Context context, String url, boolean timeline, String title, String text) {
        // The url becomes the shared link, with the title and text shown as its caption.
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = text;
        share(context, msg, timeline);
    }

    //分享图片
    public static void shareImg(Context context, Bitmap bitmap, boolean timeline) {
        // The bitmap itself goes into the message as an image object.
        share(context, new WXMediaMessage(new WXImageObject(bitmap)), timeline);
    }

    private static void share(Context context, WXMediaMessage msg, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // true targets the Moments timeline, false a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WXAPIFactory.createWXAPI(context, APP_ID).sendReq(req);
    }
}
