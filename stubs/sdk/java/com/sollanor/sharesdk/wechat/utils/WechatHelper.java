/*
 * Stand-in for ShareSDK's WeChat support (not served): the stand-in WeChat client is always
 * there. doAuthorize answers the StandInAccount's token and openid (its user id) at once, show()
 * answers that account's profile, doShare reports the share done. Nothing reaches WeChat.
 */
package com.sollanor.sharesdk.wechat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.StandInAccount;
import com.sollanor.sharesdk.framework.authorize.AuthorizeListener;

import java.util.ArrayList;
import java.util.HashMap;

public class WechatHelper {

    private static WechatHelper sInstance;

    private String mAppId;
    private String mAppSecret;
    private String mAccessToken;

    public static synchronized WechatHelper newInstance() {
        if (sInstance == null) {
            sInstance = new WechatHelper();
        }
        return sInstance;
    }

    public void registerApp(Context context, String appId) {
        mAppId = appId;
    }

    public boolean isWXAppSupportAPI() {
        return true;
    }

    public void setKeyAndSecrect(String appId, String appSecret) {
        mAppId = appId;
        mAppSecret = appSecret;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void doAuthorize(WeChatSession session) {
        AuthorizeListener listener = session.getAuthorizeListener();
        if (listener == null) {
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", StandInAccount.token);
        values.putString("expires_in", String.valueOf(StandInAccount.expiresIn));
        values.putString("openid", StandInAccount.userId);
        listener.onComplete(values);
    }

    /** The profile of user (an openid), as the stand-in account holds it. */
    public HashMap<String, Object> show(String user) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", user);
        res.put("nickname", StandInAccount.nickname);
        res.put("sex", "f".equals(StandInAccount.gender) ? 2 : ("m".equals(StandInAccount.gender) ? 1 : 0));
        res.put("province", StandInAccount.province);
        res.put("city", StandInAccount.city);
        res.put("country", StandInAccount.country);
        res.put("headimgurl", StandInAccount.headUrl);
        res.put("unionid", StandInAccount.unionId);
        res.put("privilege", new ArrayList<String>());
        return res;
    }

    public void doShare(WeChatSession session) {
        PlatformActionListener listener = session.getActionListener();
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("ShareParams", session.getShareParams());
            listener.onComplete(session.getPlatform(), 9, res);
        }
    }

    /** Shared at once; the caller reports it. */
    public void doBypassApproval(WeChatSession session, Platform.ShareParams params) {
    }

    public static class ShareParams extends Platform.ShareParams {
        public int scene;
        public int shareType;
        public String title;
        public String url;
        public String text;
        public Bitmap imageData;
    }
}
