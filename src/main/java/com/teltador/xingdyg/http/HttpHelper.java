/*
 * Sends form POST and query-string GET requests through xUtils and delivers each reply to the
 * caller's Handler as a Message, then offers helpers that turn such a Message into a model, a raw
 * string or a map. Every request path tags the Message with arg2 = 101 and the reply text in obj
 * on success, or arg2 = 102 with no new obj on error. The handleErrorMessage helpers read exactly
 * these codes, so both halves must keep the same numbers. When a user is logged in, its user_id
 * goes along as usid, and a loading dialog opened before sending is closed when the call finishes
 * or is cancelled.
 */
package com.teltador.xingdyg.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.utils.DialogUtil;
import com.teltador.xingdyg.utils.GsonUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpHelper {

    public static final String SUCCESS = "success";
    /**
     * Flag value that marks a failed call; handleErrorMessage and handleErrorMessageNoToast
     * compare getFlag() against it and accept any other non-null flag.
     */
    public static final String FAILD = "error";

    /**
     * post请求
     *
     * @param url   服务器接口地址
     * @param data  请求参数
     * @param showLoadingDialog 为1时显示"正在加载"dialog
     * @param arg1 使用handler时的标记
     * @param handler 主线程Handler 用于数据返回主线程→执行相应UI操作
     */
    public static void postRequest(final Context context, String url, Map<String, String> data, final Handler handler, final int arg1, int showLoadingDialog) {
        Logger.e("url:::" + url);
        RequestParams params = new RequestParams(url);
        // A null or empty map is skipped, so the body then holds at most the usid fields below;
        // only keys are logged, and values are masked as ***.
        if (data != null && data.size() != 0) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                params.addBodyParameter(key, data.get(key));
                Logger.e(key + ":::***");
            }
        }
        // usid is read from the stored login state on every call, so a user who logs in later is
        // included in the next request.
        if(UserManager.isLogin()){
            params.addBodyParameter("usid",UserManager.getUserInfo("user_id"));
            Logger.e("usid:::"+UserManager.getUserInfo("user_id"));
        }

        //购买服装列表接口 usid传空
        if(url.equals(URL.CLOUD_CLOUTHES_LIST)){
            params.addBodyParameter("usid","");
        }

        // Only the value 1 opens the dialog; any other number sends without one.
        if (showLoadingDialog == 1) {
            DialogUtil.createLoadingDialog(context,"").show();
        }
        // The dialog is closed in onFinished as well as in onCancelled, so it is dismissed whether
        // the call succeeds, fails or is cancelled.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //关闭加载对话框
                DialogUtil.cancleLoadingDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A null handler means nothing reaches the caller, and the error is dropped.
                if (handler != null) {
                    Message msg = new Message();
                    msg.arg1 = arg1;
                    // 102 marks a failed request; the helpers below toast "网络错误" for it and never
                    // read obj.
                    msg.arg2 = 102;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFinished() {
                DialogUtil.cancleLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {

                //获取网络数据回调函数
                Logger.json(result);
                if (handler != null) {
                    Message msg = new Message();
                    msg.arg1 = arg1;
                    // 101 plus the raw reply string in obj. arg1 lets one Handler tell several
                    // requests apart, for example arg1 = 3 for one call and 4 for another on the
                    // same screen.
                    msg.arg2 = 101;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }

        });

    }


    /**
     * Sends the same request as the arg1 variant but reuses the caller's Message, so its what,
     * arg1 and other fields reach the handler unchanged. Only arg2 and, on success, obj are
     * overwritten, and msg must be non-null whenever handler is.
     */
    public static void postRequest(final Context context, String url, Map<String, String> data, final Handler handler, final android.os.Message msg, int showLoadingDialog) {
        Logger.e("url:::" + url);
        RequestParams params = new RequestParams(url);
        if (data != null && data.size() != 0) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                params.addBodyParameter(key, data.get(key));
                Logger.e(key + ":::***");
            }
        }
        if(UserManager.isLogin()){
            params.addBodyParameter("usid",UserManager.getUserInfo("user_id"));
            Logger.e("usid:::"+UserManager.getUserInfo("user_id"));
        }
        //购买服装列表接口 usid传空
        if(url.equals(URL.CLOUD_CLOUTHES_LIST)){
            params.addBodyParameter("usid","");
        }

        if (showLoadingDialog == 1) {
            DialogUtil.createLoadingDialog(context,"").show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //关闭加载对话框
                DialogUtil.cancleLoadingDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (handler != null) {
                    // Only arg2 is set here, so obj keeps whatever the caller put in it before the
                    // call.
                    msg.arg2 = 102;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFinished() {
                DialogUtil.cancleLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {

                //获取网络数据回调函数
                Logger.json(result);
                if (handler != null) {
                    msg.obj = result;
                    msg.arg2 = 101;
                    handler.sendMessage(msg);
                }
            }

        });

    }

    /**
     * 以查询参数发送的请求
     *
     * @param url   服务器接口地址
     * @param data  请求参数
     * @param arg1  使用handler时的标记
     * @param showLoadingDialog 为1时显示"正在加载"dialog
     * @param handler 主线程Handler 用于数据返回主线程→执行相应UI操作
     */
    public static void getRequest(final Context context,String url, Map<String, String> data,final Handler handler,final int arg1,int showLoadingDialog) {

        Logger.e("url:::" + url);
        RequestParams params = new RequestParams(url);
        // Parameters go into the query string instead of the body. Unlike the POST variants, the
        // clothes list URL gets no blank usid here.
        if(data != null && data.size() != 0){
            Set<String> keys = data.keySet();
            for(String key : keys){
                params.addQueryStringParameter(key, data.get(key));
                Logger.e(key+ ":::***");
            }
        }
        if(UserManager.isLogin()){
            params.addQueryStringParameter("usid",UserManager.getUserInfo("user_id"));
            Logger.e("usid:::" + UserManager.getUserInfo("user_id"));
        }
        if(showLoadingDialog == 1){
            DialogUtil.createLoadingDialog(context, "").show();

        }
        // Uses the same 101/102 Message contract as postRequest, with a fresh Message built for
        // each reply and carrying the caller's arg1.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                DialogUtil.cancleLoadingDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(handler != null){
                    android.os.Message msg = new android.os.Message();
                    msg.arg1 = arg1;
                    msg.arg2 = 102;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFinished() {
                DialogUtil.cancleLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                //获取网络数据回调函数
                Logger.json(result);
                if(handler != null){
                    android.os.Message msg = new android.os.Message();
                    msg.arg1 = arg1;
                    msg.arg2 = 101;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Turns a request Message into a ResposeModle, showing a toast and returning null on any
     * failure. With arg2 = 102 it toasts "网络错误". Otherwise it parses obj as JSON, toasts "获取数据失败"
     * when nothing or no flag comes back, and toasts the server message when flag equals FAILD.
     * For example, {"flag":"error","message":"x"} toasts x and yields null, while a reply with
     * flag "success" is returned.
     */
    public static ResposeModle handleErrorMessage(Context context, Message msg) {
        ResposeModle resposeModle = null;
        if (msg.arg2 == 102) {
            ToastUtils.showShort(context, "网络错误");

        } else {
            // Messages without 102 are expected to come from onSuccess, so obj holds the reply
            // text and must not be null.
            String jsonResult = msg.obj.toString();
            Gson gson = GsonUtils.getGson();
            resposeModle = gson.fromJson(jsonResult,ResposeModle.class);
            if (resposeModle == null || resposeModle.getFlag() == null) {
                ToastUtils.showShort(context, "获取数据失败");
                return null;
            }
            if (resposeModle.getFlag().equals(FAILD)) {
                ToastUtils.showShort(context, resposeModle.getMessage());
                return null;
            }
        }

        return resposeModle;
    }

    /**
     * Runs the same checks as handleErrorMessage with every toast removed: a network error, an
     * unparsable reply, a missing flag or flag FAILD all simply return null.
     */
    public static ResposeModle handleErrorMessageNoToast(Context context, Message msg) {
        ResposeModle resposeModle = null;
        if (msg.arg2 == 102) {
        } else {
            String jsonResult = msg.obj.toString();
            Gson gson = GsonUtils.getGson();
            resposeModle = gson.fromJson(jsonResult,ResposeModle.class);
            if (resposeModle == null || resposeModle.getFlag() == null || resposeModle.getFlag().equals(FAILD)) {
                return null;
            }
        }

        return resposeModle;
    }

    /**
     * Returns the raw reply text without parsing it. A network error toasts "网络错误"; an empty body
     * or the literal text "null" toasts the caller's tips; both cases return null.
     */
    public static String handleErrorMessageNullString(Context context, Message msg,String tips) {
        String jsonResult = null;
        if (msg.arg2 == 102) {
            ToastUtils.showShort(context, "网络错误");
        } else {
            jsonResult = msg.obj.toString();
            if(TextUtils.isEmpty(jsonResult) || jsonResult.equals("null")){
                ToastUtils.showShort(context, tips);
                jsonResult = null;
            }
        }

        return jsonResult;
    }
    /**
     * Parses the reply into a generic String-to-Object map for callers that have no model class. A
     * network error, an empty body or a "null" body shows a toast and returns null.
     */
    public static Map<String, Object> handleErrorMessageMap(Context context, Message msg) {
        Map<String, Object> dataMap = null;
        if (msg.arg2 == 102) {
            ToastUtils.showShort(context, "网络错误");
        } else {
            String jsonResult = msg.obj.toString();
            if(TextUtils.isEmpty(jsonResult) || jsonResult.equals("null")){
                ToastUtils.showShort(context, "获取数据失败");
            }else{
                Gson gson = GsonUtils.getGson();
                dataMap = gson.fromJson(jsonResult, new TypeToken<Map<String, Object>>(){}.getType());
            }
        }

        return dataMap;
    }
}
