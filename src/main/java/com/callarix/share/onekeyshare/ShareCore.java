package com.callarix.share.onekeyshare;

import com.sollanor.sharesdk.framework.Platform;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a map of share values (text, title, url, imageUrl, shareType ...) on one platform. The
 * result goes to the platform's PlatformActionListener.
 */
public class ShareCore {

	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * Lets the caller change the parameters for each platform just before they are shared.
	 */
	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void share(Platform plat, HashMap<String, Object> reqMap) {
		Platform.ShareParams sp = new Platform.ShareParams();
		for (Map.Entry<String, Object> entry : reqMap.entrySet()) {
			sp.set(entry.getKey(), entry.getValue());
		}
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, sp);
		}
		plat.share(sp);
	}
}
