/*
 * Registers the app with the WeChat SDK under WXPayCfg.APP_ID each time this receiver gets a
 * broadcast, whatever the intent carries.
 */
package com.callarix.app.orders.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(WXPayCfg.APP_ID);
	}

}
