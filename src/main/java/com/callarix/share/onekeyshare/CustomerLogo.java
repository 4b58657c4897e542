package com.callarix.share.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义分享面板第一行ui
 */
public class CustomerLogo {
	/** 自定义分享面板上ui的文字标签 */
	public String label;

	/** 自定义分享面板上ui的logo bitmap */
	public Bitmap logo;

	/** 自定义分享面板上ui的点击事件 */
	public View.OnClickListener listener;
}
