/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): WeChat's answer to a request
 * of the app. errCode 0 means done; the billing stand-in never answers 0 for a payment.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
}
