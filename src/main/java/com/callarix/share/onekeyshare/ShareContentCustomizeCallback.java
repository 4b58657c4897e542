/*
 * Share-time callback that receives the target Platform and the ShareParams about to be sent.
 */
package com.callarix.share.onekeyshare;

import com.sollanor.sharesdk.framework.Platform;

/**
 * 分享时的回调
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
