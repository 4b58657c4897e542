/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): one platform's
 * signed-in account, kept in memory. Gender is read the app's way: "m" 0, "f" 1, else -1.
 */
package com.sollanor.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> mValues = new HashMap<String, String>();
    private long mExpiresAt;

    public synchronized void put(String key, String value) {
        mValues.put(key, value);
    }

    public synchronized String get(String key) {
        return mValues.get(key);
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getToken() {
        return get("token");
    }

    public void putTokenSecret(String secret) {
        put("secret", secret);
    }

    /** seconds from now; 0 means no expiry */
    public synchronized void putExpiresIn(long expiresIn) {
        mValues.put("expiresIn", String.valueOf(expiresIn));
        mExpiresAt = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0L;
    }

    public void putUserId(String userId) {
        put("weibo", userId);
    }

    public String getUserId() {
        return get("weibo");
    }

    public String getOpenId() {
        return get("openid");
    }

    public String getNickName() {
        return get("nickname");
    }

    public String getHeadUrl() {
        return get("headimgurl");
    }

    public int getGender() {
        String g = get("gender");
        if ("m".equals(g)) {
            return 0;
        } else if ("f".equals(g)) {
            return 1;
        }
        return -1;
    }

    public synchronized void removeAccount() {
        mValues.clear();
        mExpiresAt = 0L;
    }

    /** A token is held and has not expired. */
    public synchronized boolean isValid() {
        String token = mValues.get("token");
        return token != null && token.length() > 0
                && (mExpiresAt == 0L || System.currentTimeMillis() < mExpiresAt);
    }
}
