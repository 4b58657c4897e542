/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a request WeChat sends to the
 * app.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

    public String transaction;
}
