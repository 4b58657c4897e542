/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the API handle. Billing
 * stand-in: nothing is ever paid (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(PayReq req);

    /** Hands the response carried by an intent WeChat sent to the app to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
