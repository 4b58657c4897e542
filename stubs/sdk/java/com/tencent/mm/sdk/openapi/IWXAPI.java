/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the API handle. Billing
 * stand-in: nothing is ever paid (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
