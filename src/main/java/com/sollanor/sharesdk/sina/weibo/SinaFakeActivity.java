/*
 * Launches SinaActivity to authorize with Sina Weibo or to share through it, and relays the
 * outcome to a PlatformActionListener. The caller first stores the listener and options with
 * initAuth or initShare. onCreate then reads "action" from the hosting activity's intent and
 * starts SinaActivity with action 1 (authorize) or 2 (share). SinaActivity reports back through a
 * static AuthorizeListener. Each callback forwards to mActionListener with code 1 for auth or 9
 * for share, then queues a delayed message 2 so that handleMessage finishes the host activity.
 */
package com.sollanor.sharesdk.sina.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sollanor.sharesdk.framework.FakeActivity;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.authorize.AuthorizeListener;
import com.sollanor.sharesdk.framework.utils.UIHandler;

import java.util.HashMap;

/**
 * Implements Handler.Callback so the delayed finish message posted through UIHandler comes back to
 * handleMessage here.
 */
public class SinaFakeActivity extends FakeActivity implements Handler.Callback {
    private String appKey;
    private String redirectUrl;
    private int platformID;
    private boolean shareByAppClient;
    private Platform platform;
    private PlatformActionListener mActionListener;
    private String[] authParams;
    private Platform.ShareParams mShareParams;

    /**
     * Only the key, the redirect URL and the platform are set here; the listener and options come
     * later from initAuth or initShare, which must be called before onCreate.
     */
    public SinaFakeActivity(SinaWeibo platform, String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.platform = platform;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle bundle = activity.getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so any value other than 1, including an
        // absent one, leads to doShare.
        int action = bundle.getInt("action");
        platformID = bundle.getInt("platformID");
        if (1 == action) {
            doAuth();
        } else {
            doShare();
        }
    }

    public void initAuth(PlatformActionListener listener, String[] authParams, boolean isSSODisable) {
        // SSO allowed means authorizing through the installed client app; disabling SSO sends the
        // web flow flag (isUserClient false).
        shareByAppClient = !isSSODisable;
        this.authParams = authParams;
        mActionListener = listener;
    }

    public void initShare(PlatformActionListener listener, Platform.ShareParams shareParams, boolean isSSODisable) {
        // Sharing always requests the client app, whatever isSSODisable holds.
        shareByAppClient = true;
        mShareParams = shareParams;
        mActionListener = listener;
    }

    private void doAuth() {
        String permissions = null;
        // Joins the scopes with commas, e.g. {"a","b","c"} gives "a,b,c"; a null or empty array
        // leaves null, which is sent as "" below.
        if (authParams != null && authParams.length != 0) {
            permissions = authParams[0];
            for (int i = 1; i < authParams.length; i++) {
                permissions += "," + authParams[i];
            }
        }

        if (shareByAppClient) {
            System.out.printf("com.sina.weibo.sdk.auth.sso.SsoHandler.authorize, platformID=%d", platformID);
        } else {
            System.out.printf("com.sina.weibo.sdk.auth.sso.SsoHandler.authorizeWeb, platformID=%d", platformID);
        }

        Intent i = new Intent(activity, SinaActivity.class);
        // Action 1 authorize
        i.putExtra("action", 1);
        i.putExtra("appkey", appKey);
        i.putExtra("isUserClient", shareByAppClient);
        i.putExtra("redirectUrl", redirectUrl);
        i.putExtra("permissions", permissions != null ? permissions : "");
        // The listener is handed to SinaActivity through a static setter before startActivity, so
        // it is in place when SinaActivity reports a result.
        SinaActivity.setAuthListener(new AuthorizeListener() {

            @Override
            public void onError(Exception e) {

                if (mActionListener != null)
                    mActionListener.onError(platform, 1, e);
                sendFinishMsg();
            }

            @Override
            public void onComplete(Bundle values) {
                String code = values.getString("access_token");
                // A non-empty access_token marks success; otherwise the returned "code" value is
                // reported as an error.
                if (!TextUtils.isEmpty(code)) {
                    platform.getDb().putToken(code);
                    platform.getDb().putUserId(values.getString("uid"));
                    // expires_in must be numeric text, since Long.parseLong throws for null or
                    // non-numeric input.
                    platform.getDb().putExpiresIn(Long
                            .parseLong(values.getString("expires_in")));
                    platform.getDb().put("refresh_token",
                            values.getString("refresh_token"));
                    platform.getDb().put("nickname", values.getString("userName"));
                    platform.getDb().put("remind_in", values.getString("remind_in"));
                    if (mActionListener != null) {
                        mActionListener.onComplete(platform, 1, null);
                    }
                } else {
                    code = values.getString("code");
                    if (mActionListener != null) {
                        mActionListener.onError(platform, 1
                                , new Exception("Error. Obtained the code: " + code));
                    }
                }
                sendFinishMsg();
            }

            @Override
            public void onCancel() {
                if (mActionListener != null) {
                    mActionListener.onCancel(platform, 1);
                }
                sendFinishMsg();
            }
        });
        activity.startActivity(i);
    }

    private void doShare() {
        System.out.printf("com.sina.weibo.sdk.api.share.IWeiboShareAPI.sendRequest, platformID=%d", platformID);

        Intent i = new Intent(activity, SinaActivity.class);
        // Action 2 share
        i.putExtra("action", 2);
        // Uses the token stored in the platform db, which a successful onComplete of doAuth
        // writes.
        i.putExtra("token", platform.getDb().getToken());
        i.putExtra("appkey", appKey);
        i.putExtra("redirectUrl", redirectUrl);
        i.putExtra("isUserClient", shareByAppClient);
        // Share content travels through a static setter rather than intent extras and must be set
        // before the activity starts.
        SinaActivity.setShareParams(mShareParams);
        SinaActivity.setAuthListener(new AuthorizeListener() {

            @Override
            public void onError(Exception e) {
                if (mActionListener != null)
                    mActionListener.onError(platform, 9, e);
                Log.w("Logic", "SinaFakeActivity...onError....");
                sendFinishMsg();
            }

            @Override
            public void onComplete(Bundle values) {
                if (mActionListener != null) {
                    HashMap<String, Object> hashmap = new HashMap<String, Object>();
                    // The listener receives the original share params under the key "ShareParams".
                    hashmap.put("ShareParams", mShareParams);
                    mActionListener.onComplete(platform, 9, hashmap);
                }
                Log.w("Logic", "SinaFakeActivity...onComplete....");
                sendFinishMsg();
            }

            @Override
            public void onCancel() {
                if (mActionListener != null)
                    mActionListener.onCancel(platform, 9);
                Log.w("Logic", "SinaFakeActivity...onCancel....");
                sendFinishMsg();
            }
        });
        activity.startActivity(i);
    }

    private void sendFinishMsg() {
        // Posts message 2 after 50 ms; handleMessage matches on that same value.
        UIHandler.sendEmptyMessageDelayed(2, 50L, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            // Skips finish when the activity is already finishing, so repeated finish messages do
            // nothing.
            if (!activity.isFinishing()) {
                Log.w("Logic", "Finish activity : " + activity.toString());
                finish();
            }
        }
        return false;
    }
}
