/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): holds the platforms
 * (WeChat, WeChat Moments, Sina Weibo, QZone) made by initSDK. No developer info file is read;
 * getDevInfo answers only what copyDevInfo stored.
 */
package com.sollanor.sharesdk.framework;

import android.content.Context;

import com.sollanor.sharesdk.sina.weibo.SinaWeibo;
import com.sollanor.sharesdk.tencent.qzone.QZone;
import com.sollanor.sharesdk.wechat.friends.Wechat;
import com.sollanor.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ShareSDK {

    private static final LinkedHashMap<String, Platform> sPlatforms = new LinkedHashMap<String, Platform>();
    private static final HashMap<String, HashMap<String, String>> sDevInfo = new HashMap<String, HashMap<String, String>>();
    private static boolean sRemoveCookieOnAuthorize;

    public static synchronized void initSDK(Context context) {
        if (!sPlatforms.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Platform[] all = {new Wechat(app), new WechatMoments(app), new SinaWeibo(app), new QZone(app)};
        for (Platform p : all) {
            sPlatforms.put(p.getName(), p);
        }
    }

    public static synchronized Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }

    public static synchronized Platform[] getPlatformList() {
        if (sPlatforms.isEmpty()) {
            return null;
        }
        return sPlatforms.values().toArray(new Platform[sPlatforms.size()]);
    }

    public static void setRemoveCookieOnAuthorize(boolean remove) {
        sRemoveCookieOnAuthorize = remove;
    }

    public static boolean isDebug() {
        return false;
    }

    static synchronized String getDevInfo(String platformName, String key) {
        HashMap<String, String> info = sDevInfo.get(platformName);
        return info == null ? null : info.get(key);
    }

    static synchronized void copyDevInfo(String fromPlatform, String toPlatform) {
        HashMap<String, String> from = sDevInfo.get(fromPlatform);
        if (from != null) {
            sDevInfo.put(toPlatform, new HashMap<String, String>(from));
        }
    }
}
