/*
 * Stand-in for ShareSDK's Sina Weibo sign-in/share page (not served), which SinaFakeActivity
 * starts: with "action" 1 it answers the StandInAccount's token at once, otherwise it reports the
 * share done; then it closes. Nothing reaches Weibo.
 */
package com.sollanor.sharesdk.sina.weibo;

import android.app.Activity;
import android.os.Bundle;

import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.StandInAccount;
import com.sollanor.sharesdk.framework.authorize.AuthorizeListener;

public class SinaActivity extends Activity {

    private static AuthorizeListener sAuthListener;
    private static Platform.ShareParams sShareParams;

    public static void setAuthListener(AuthorizeListener listener) {
        sAuthListener = listener;
    }

    public static void setShareParams(Platform.ShareParams params) {
        sShareParams = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthorizeListener listener = sAuthListener;
        sAuthListener = null;
        sShareParams = null;
        if (listener != null) {
            Bundle values = new Bundle();
            if (getIntent().getIntExtra("action", 0) == 1) {
                values.putString("access_token", StandInAccount.token);
                values.putString("uid", StandInAccount.userId);
                values.putString("expires_in", String.valueOf(StandInAccount.expiresIn));
                values.putString("refresh_token", StandInAccount.refreshToken);
                values.putString("userName", StandInAccount.nickname);
                values.putString("remind_in", String.valueOf(StandInAccount.expiresIn));
            }
            listener.onComplete(values);
        }
        finish();
    }
}
