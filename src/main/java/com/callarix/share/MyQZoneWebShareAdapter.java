/*
 * Runs the base QZone web share page setup, then replaces the title bar text with an app string.
 */
package com.callarix.share;

import com.callarix.R;
import com.sollanor.sharesdk.tencent.qzone.QZoneWebShareAdapter;

/**
 * QQ空间网页分享页面
 */

public class MyQZoneWebShareAdapter extends QZoneWebShareAdapter{

    @Override
    public void onCreate() {
        super.onCreate();
        getTitleLayout().getTvTitle().setText(R.string.qzone_customer_share_style);
    }
}
