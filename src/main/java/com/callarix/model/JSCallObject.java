/*
 * Exposes the signed-in user's identity to JavaScript in a WebView: jsCallUserInfo gathers the
 * profile user id and token plus the cached nickname and portrait and returns them as one JSON
 * string.
 */
package com.callarix.model;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.callarix.config.Profile;
import com.google.gson.Gson;

public class JSCallObject {
    private final Context mContext;

    public JSCallObject(Context context) {
        mContext = context;
    }

    public static final class JSUserInfo {
        public long userId;
        public String token;
        public String portrait;
        public String userName;
    }

    @JavascriptInterface
    public String jsCallUserInfo() {
        JSUserInfo userInfo = new JSUserInfo();
        userInfo.userId = Profile.getUserId(mContext);
        UserInfo info = UserInfo.loadByUserId(userInfo.userId);
        // With no cached UserInfo row, portrait and userName stay null, and Gson by default omits
        // null fields from the JSON.
        if (info != null) {
            userInfo.portrait = info.photopath;
            userInfo.userName = info.nickname;
        }
        userInfo.token = Profile.getToken();
        Gson gson = new Gson();
        return gson.toJson(userInfo);
    }
}
