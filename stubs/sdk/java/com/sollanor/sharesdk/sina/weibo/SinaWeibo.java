/*
 * Stand-in for ShareSDK's Sina Weibo platform (not served): signing in authorizes the
 * StandInAccount at once; a share reports done. Nothing reaches Weibo.
 */
package com.sollanor.sharesdk.sina.weibo;

import android.content.Context;

import com.sollanor.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = SinaWeibo.class.getSimpleName();

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected int getPlatformId() {
        return 1;
    }

    @Override
    protected void initDevInfo(String platformName) {
    }

    @Override
    protected void doAuthorize(String[] permissions) {
        authorizeStandInAccount();
    }

    @Override
    protected void doShare(Platform.ShareParams params) {
        reportShared(params);
    }
}
