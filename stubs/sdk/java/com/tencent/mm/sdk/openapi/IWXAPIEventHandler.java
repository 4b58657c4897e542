/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): what the app's WeChat callback
 * screen implements to receive requests and responses.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
