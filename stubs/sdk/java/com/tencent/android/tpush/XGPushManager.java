/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush, not served). registerPush hands back
 * this install's token (made once, kept in SharedPreferences "xg_stand_in") by broadcasting
 * XGPushBaseReceiver.ACTION_FEEDBACK (type "register", errorCode 0) to the app's own package,
 * where the manifest's XGPushBaseReceiver subclass gets it in onRegisterResult. The activity
 * hooks do nothing; the notification callback is kept for XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    static volatile XGPushNotifactionCallback sNotifactionCallback;

    public static void registerPush(Context context, String account) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences("xg_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(app.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
        app.sendBroadcast(intent);
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        sNotifactionCallback = callback;
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
