/*
 * Stand-in for ShareSDK's WeChat Moments platform (not served): a share reports done without
 * signing in; other actions sign in the StandInAccount at once. Nothing reaches WeChat.
 */
package com.sollanor.sharesdk.wechat.moments;

import android.content.Context;

import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments extends Platform {

    public static final String NAME = WechatMoments.class.getSimpleName();

    public WechatMoments(Context context) {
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
        return 4;
    }

    @Override
    protected void initDevInfo(String platformName) {
    }

    @Override
    protected boolean checkAuthorize(int action, Object data) {
        if (action == 9) {
            return true;
        }
        return super.checkAuthorize(action, data);
    }

    @Override
    protected void doAuthorize(String[] permissions) {
        authorizeStandInAccount();
    }

    @Override
    protected void doShare(Platform.ShareParams params) {
        params.set("scene", 1);
        reportShared(params);
    }

    /** Shares to the timeline (scene 1). */
    public static class ShareParams extends WechatHelper.ShareParams {
        public ShareParams() {
            scene = 1;
        }
    }
}
