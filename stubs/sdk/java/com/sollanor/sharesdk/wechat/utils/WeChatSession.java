/*
 * Stand-in for ShareSDK's WeChat support (not served): one sign-in or share exchange, with the
 * listeners its outcome goes to.
 */
package com.sollanor.sharesdk.wechat.utils;

import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.authorize.AuthorizeListener;

public class WeChatSession {

    private final Platform mPlatform;
    private AuthorizeListener mAuthorizeListener;
    private Platform.ShareParams mShareParams;
    private PlatformActionListener mActionListener;

    public WeChatSession(Platform platform) {
        mPlatform = platform;
    }

    public void setAuthroizeListener(AuthorizeListener listener) {
        mAuthorizeListener = listener;
    }

    public void setActionListener(Platform.ShareParams params, PlatformActionListener listener) {
        mShareParams = params;
        mActionListener = listener;
    }

    Platform getPlatform() {
        return mPlatform;
    }

    AuthorizeListener getAuthorizeListener() {
        return mAuthorizeListener;
    }

    Platform.ShareParams getShareParams() {
        return mShareParams;
    }

    PlatformActionListener getActionListener() {
        return mActionListener;
    }
}
