/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served). Billing stand-in: no WeChat
 * client takes the request, so sendReq answers false and no payment happens; the app's pay
 * screen stays unpaid (its waiting dialog, when cancelled, leads to the not-paid order page).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static final class StandInWXAPI implements IWXAPI {

        private String mAppId;

        StandInWXAPI(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(PayReq req) {
            Log.i("WXAPI", "pay request for prepayId=" + (req == null ? null : req.prepayId)
                    + " (appId=" + mAppId + ") not taken: unpaid");
            return false;
        }
    }
}
