/*
 * Sends the payment requests through HttpHelper.postRequest, with the reply delivered to the
 * caller's Handler under requestCode. getOrder posts total_fee to GET_ORDER. The paySucess
 * overloads post the PayModel's prepay id to USER_PAY_SUCCESS_NOTIFY with the amount in different
 * forms. payModel must not be null, because getPrepayId is called on it directly. Every notify
 * request passes 1 as the last postRequest argument, while getOrder takes that value from
 * isLoding.
 */
package com.teltador.xingdyg.wxapi;

import android.content.Context;
import android.os.Handler;

import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.URL;

import java.util.HashMap;
import java.util.Map;

/**
 * 专做微信支付后操作的工具类
 */
public class WxHttpUtils {
	//业务请求
	/**
	 * 设置微信付款成功与否
	 * @param context
	 * @param payModel
	 * @param money
	 * @param handler
	 * @param requestCode
	 */
	public static void paySucess(final Context context,PayModel payModel,final int money,
			final Handler handler,final int requestCode) 
	{
		Map<String, String> httpData = new HashMap<String, String>();
		httpData.put("prepayid",payModel.getPrepayId());
		// Multiplies the amount by 100, so money 5 is sent as total_fee "500".
		httpData.put("total_fee",String.valueOf(money*100));
		HttpHelper.postRequest(context, URL.USER_PAY_SUCCESS_NOTIFY, httpData, handler, requestCode,1);
	}

	/**
	 * 设置微信付款成功与否
	 * @param context
	 * @param payModel
	 * @param moneyf
	 * @param handler
	 * @param requestCode
	 */
	public static void paySucess(final Context context, PayModel payModel, final Double moneyf, final Handler handler, final int requestCode)
	{
		Map<String, String> httpData = new HashMap<String, String>();
		httpData.put("prepayid",payModel.getPrepayId());
		// Unlike the int overload, this sends the Double unscaled, so 2.5 is sent as "2.5".
		httpData.put("total_fee",String.valueOf(moneyf));
		HttpHelper.postRequest(context, URL.USER_PAY_SUCCESS_NOTIFY, httpData, handler, requestCode,1);
	}
	
	/**
	 * 设置微信付款成功与否
	 * @param context
	 * @param payModel
	 * @param money
	 * @param code
	 * @param handler
	 * @param requestCode
	 */
	public static void paySucess(final Context context,PayModel payModel,final int money,String code,
								final Handler handler,final int requestCode) 
	{
		Map<String, String> httpData = new HashMap<String, String>();
		httpData.put("prepayid",payModel.getPrepayId());
		// This overload sends the raw amount under "money", with the recommend code, instead of a
		// scaled total_fee.
		httpData.put("money",String.valueOf(money));
		httpData.put("user_recommend_code", code);
		HttpHelper.postRequest(context, URL.USER_PAY_SUCCESS_NOTIFY, httpData, handler, requestCode,1);
	}
	
	
	public static void getOrder(final Context context,int money,Handler handler,int requestCode,int isLoding){
		Map<String, String> httpData = new HashMap<String, String>();
		// The amount is multiplied by 100 as an int, so 5 becomes "500".
		httpData.put("total_fee",""+money*100);
		HttpHelper.postRequest(context,
				URL.GET_ORDER, httpData, handler, requestCode,isLoding);
	}

	public static void getOrder(final Context context,Double money,Handler handler,int requestCode,int isLoding){
		Map<String, String> httpData = new HashMap<String, String>();
		// The Double product keeps its decimal form, so 2.5 is sent as "250.0". A null money
		// throws NullPointerException on unboxing.
		httpData.put("total_fee",""+money*100);
		HttpHelper.postRequest(context,
				URL.GET_ORDER, httpData, handler, requestCode, isLoding);
	}
    
}
