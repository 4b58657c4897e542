/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush, not served): a pushed notification,
 * handed to the app's XGPushNotifactionCallback to show.
 */
package com.tencent.android.tpush;

public class XGNotifaction {

    private final String title;
    private final String content;
    private final String customContent;

    XGNotifaction(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
