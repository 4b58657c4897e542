/*
 * Payload of notification-style pushes, where type selects APP, PAGE or URL handling.
 */
package com.callarix.xgpush.pojo;

public class CustomNotifationContent {

	public static final int APP = 1;
	public static final int PAGE = 2;
	public static final int URL = 3;
	public int type;
	public String page;
	public String url;
}
