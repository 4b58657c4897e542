/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush, not served): the outcome of
 * registerPush, with the device token.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;
    private final String account;

    XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult[account=" + account + ", token=" + token + "]";
    }
}
