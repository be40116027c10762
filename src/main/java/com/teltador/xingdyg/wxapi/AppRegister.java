/*
 * When the broadcast arrives, creates an IWXAPI for the app id and registers the app with it.
 */
package com.teltador.xingdyg.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A new API object is created on each broadcast and not kept.
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

		// 将该app注册到微信
		wxapi.registerApp("YOUR_WX_APP_ID");
	}
}
