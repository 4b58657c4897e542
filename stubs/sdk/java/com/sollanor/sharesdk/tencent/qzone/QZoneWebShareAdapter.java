/*
 * Stand-in for ShareSDK's QZone web share page hook (not served): the page's title bar, made in
 * onCreate. The stand-in QZone shares without showing this page.
 */
package com.sollanor.sharesdk.tencent.qzone;

import com.sollanor.sharesdk.framework.FakeActivity;
import com.sollanor.sharesdk.framework.TitleLayout;

public class QZoneWebShareAdapter extends FakeActivity {

    private TitleLayout mTitleLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        mTitleLayout = new TitleLayout(activity);
        mTitleLayout.getTvTitle().setText("QQ空间");
    }

    public TitleLayout getTitleLayout() {
        return mTitleLayout;
    }
}
