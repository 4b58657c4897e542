/*
 * Page source for the custom share panel: subclasses give the page count and each page's view, and
 * screen changes are ignored by default.
 */
package com.callarix.share.onekeyshare;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
	public abstract int getCount();

	public abstract View getView(int index, ViewGroup container);
    
    /** 当"自定义平台分享列表"的"屏幕(ui的一页)"发生变化 */
    public void onScreenChange(int currentScreen, int lastScreen) {
	}
}
