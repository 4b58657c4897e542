/*
 * Stand-in for ShareSDK's QZone platform (not served): signing in authorizes the StandInAccount
 * at once; a share reports done. Nothing reaches QQ.
 */
package com.sollanor.sharesdk.tencent.qzone;

import android.content.Context;

import com.sollanor.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = QZone.class.getSimpleName();

    public QZone(Context context) {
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
        return 6;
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
