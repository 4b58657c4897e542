/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served). Billing stand-in: it plays an
 * installed WeChat client that takes a pay request and answers it as cancelled by the user
 * (errCode -2), never paid. Like WeChat, it answers by opening the app's callback screen
 * <package>.wxapi.WXPayEntryActivity, which hands the intent to handleIntent; that answers
 * cancelled whatever the intent holds.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "standin_wxapi_err_code";
    private static final String EXTRA_ERR_STR = "standin_wxapi_err_str";
    private static final String EXTRA_TRANSACTION = "standin_wxapi_transaction";
    /** WeChat's code for a request the user cancelled. */
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    private static final class StandInWXAPI implements IWXAPI {

        private final Context mContext;
        private String mAppId;

        StandInWXAPI(Context context, String appId) {
            mContext = context == null ? null : context.getApplicationContext();
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            if (req == null || mContext == null) {
                return false;
            }
            Log.i("WXAPI", "pay request for prepayId=" + req.prepayId + " (appId=" + mAppId
                    + ") answered: cancelled, unpaid");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mContext.getPackageName(),
                    mContext.getPackageName() + ".wxapi.WXPayEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            intent.putExtra(EXTRA_ERR_STR, "");
            intent.putExtra(EXTRA_TRANSACTION, req.prepayId);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = ERR_USER_CANCEL;
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
