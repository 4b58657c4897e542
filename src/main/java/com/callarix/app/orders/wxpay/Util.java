package com.callarix.app.orders.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat helpers for the pay screens.
 */
public class Util {

	/**
	 * Whether a WeChat client is there to take a pay request.
	 */
	public static boolean isWXInstalled(Context context) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		return msgApi.isWXAppInstalled();
	}
}
