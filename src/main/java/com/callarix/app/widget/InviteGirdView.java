/*
 * Builds a row of share buttons, one per share platform, and shares the parameters collected by
 * the setters when one is tapped. The constructor fetches the platform list on a background thread
 * and posts to handleMessage through UIHandler, which builds the cells on the UI thread. A click
 * passes reqMap to ShareCore, with this view as the platform listener. The listener callbacks post
 * back through UIHandler, and handleActionCallBack shows a toast and clears the images cache path.
 * Clicks do nothing until setUrl has been called.
 */
package com.callarix.app.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.share.onekeyshare.ShareCore;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.framework.utils.UIHandler;
import com.sollanor.sharesdk.framework.utils.Util;
import com.sollanor.sharesdk.tencent.qzone.QZone;

import java.io.File;
import java.util.HashMap;

/**
 * 分享列表的gridView
 */
public class InviteGirdView extends LinearLayout implements Handler.Callback, View.OnClickListener, PlatformActionListener {
	/**
	 * The list is fetched off the UI thread and a null result becomes an empty array, so later
	 * length checks need no null test. Until MSG_PLATFORM_LIST_GOT is handled the layout has no
	 * children.
	 */
	public InviteGirdView(Context context) {
		super(context);
		new Thread() {
			public void run() {
				platformList = ShareSDK.getPlatformList();
				if (platformList == null) {
					platformList = new Platform[0];
				}
				UIHandler.sendEmptyMessage(MSG_PLATFORM_LIST_GOT, InviteGirdView.this);
			}
		}.start();
	}

	/**
	 * Lays out four weighted rows of four cells, but only indexes below four are filled, so just
	 * the first row holds platform items and every other cell is an empty LinearLayout that keeps
	 * the spacing. With two platforms, row 0 gets items 0 and 1 plus two blanks and rows 1–3 are
	 * blank; with six, platforms 4 and 5 get no cell.
	 */
	private void buildView() {
		int dp_5 = Util.dipToPx(getContext(), 5);
		setPadding(0, dp_5, 0, dp_5);
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout llLine;
		LayoutParams lp;
		// One LayoutParams with weight 1 is shared by every row and cell, so rows split the height
		// equally and cells split a row's width equally.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		for (int i = 0; i < 4; i++) {
			llLine = new LinearLayout(getContext());
			llLine.setLayoutParams(lp);
			llLine.setPadding(dp_5, 0, dp_5, 0);
			addView(llLine);

			if (i < 4) {
				LinearLayout llItem;
				for (int j = 0; j < 4; j++) {
					int index = i * 4 + j;
					if (index >= 4 || index >= platformList.length) {
						llItem = new LinearLayout(getContext());
						llItem.setLayoutParams(lp);
						llLine.addView(llItem);
						continue;
					}

					llItem = getView(index, this, getContext());
					// In row 0, j equals index, so the tag is the platform the item shows; onClick
					// reads it back to know what to share.
					if (platformList.length > j) {
						llItem.setTag(platformList[j]);
					}
					llItem.setLayoutParams(lp);
					llLine.addView(llItem);
				}
			}
		}
	}

	/**
	 * Builds one vertical cell with the icon above a single-line label; the listener passed in
	 * here is this view.
	 */
	private LinearLayout getView(int position, OnClickListener ocL, Context context) {
		Bitmap logo = getIcon(platformList[position]);
		String label = getName(platformList[position]);
		OnClickListener listener = ocL;

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LayoutParams lpIv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIv.setMargins(0, Util.dipToPx(context, 24), 0, Util.dipToPx(context, 11));
		lpIv.gravity = Gravity.CENTER_HORIZONTAL;
		iv.setLayoutParams(lpIv);
		iv.setImageBitmap(logo);
		ll.addView(iv);
		TextView tv = new TextView(context);
		tv.setTextColor(0xff000000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tv.setSingleLine();
		tv.setIncludeFontPadding(false);
		LayoutParams lpTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTv.gravity = Gravity.CENTER_HORIZONTAL;
		tv.setLayoutParams(lpTv);
		tv.setText(label);
		ll.addView(tv);

		ll.setOnClickListener(listener);
		return ll;
	}

	/**
	 * Looks up a drawable named "logo_" plus the platform name, so a platform named X maps to
	 * logo_X. Returns null for a null platform or name, leaving the ImageView without a bitmap.
	 */
	private Bitmap getIcon(Platform plat) {
		Bitmap bitmap = null;
		if (plat != null && plat.getName() != null) {
			int resId = Util.getBitmapRes(getContext(), "logo_" + plat.getName());

			bitmap = BitmapFactory.decodeResource(getResources(), resId);
		}

		return bitmap;
	}

	/**
	 * The label is the string resource named exactly as the platform. It is "" for a null platform
	 * or name, and null when no such resource exists (the id is not above 0).
	 */
	private String getName(Platform plat) {
		if (plat == null) {
			return "";
		}

		if (plat.getName() == null) {
			return "";
		}

		String text = null;
		Context context = this.getContext();
		int resId = Util.getStringRes(context, plat.getName());
		if (resId > 0) {
			text = context.getString(resId);
		}
		return text;
	}

	/**
	 * Written by the constructor's thread and read on the UI thread only after
	 * MSG_PLATFORM_LIST_GOT arrives.
	 */
	private Platform[] platformList;

	private static final int MSG_PLATFORM_LIST_GOT = 1;
	private static final int MSG_TOAST = 100;
	private static final int MSG_ACTION_CCALLBACK = 101;
	private static final int MSG_CANCEL_NOTIFY = 102;

	/**
	 * Runs on the UI thread for messages posted with UIHandler, including those from share
	 * callbacks on other threads. Returning false means the message is not reported as consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PLATFORM_LIST_GOT: {
			afterPlatformListGot();
		}
			break;

		case MSG_TOAST: {
			// String.valueOf turns a null obj into the text "null" rather than failing.
			String text = String.valueOf(msg.obj);
			PublicUtil.showToast(getContext(), text);
		}
			break;

		case MSG_ACTION_CCALLBACK: {
			handleActionCallBack(msg);
		}
			break;

		case MSG_CANCEL_NOTIFY: {
			// arg1 holds the notification id; a null manager is skipped.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * arg1 is the outcome code set by the listener methods: 1 complete, 2 error, 3 cancel. Each
	 * branch ends by deleting the images cache path.
	 */
	private void handleActionCallBack(Message msg) {
		switch (msg.arg1) {
		case 1: {
			Platform obj = (Platform) msg.obj;
			new File(Util.getCachePath(getContext(), "images")).delete();
		} break;
		case 2: {
			// The error is matched by the exception's simple class name. WeChat client errors and
			// the missing QQ client get their own messages, and anything else gets the generic
			// failure text. A toast shows only if the string resource exists.
			String expName = msg.obj.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(expName)
					|| "WechatTimelineNotSupportedException".equals(expName)
					|| "WechatFavoriteNotSupportedException".equals(expName)) {
				int resId = Util.getStringRes(getContext(), "wechat_client_inavailable");
				if (resId > 0) {
					PublicUtil.showToast(getContext(), resId);
				}
			} else if ("QQClientNotExistException".equals(expName)) {
				int resId = Util.getStringRes(getContext(), "qq_client_inavailable");
				if (resId > 0) {
					PublicUtil.showToast(getContext(), resId);
				}
			} else {
				int resId = Util.getStringRes(getContext(), "share_failed");
				if (resId > 0) {
					PublicUtil.showToast(getContext(), resId);
				}
			}
			new File(Util.getCachePath(getContext(), "images")).delete();
		} break;
		
		case 3: {
			int resId = Util.getStringRes(getContext(), "share_canceled");
			if (resId > 0) {
				Platform platform = (Platform) msg.obj;
				// A cancel from the platform whose name equals QZone.NAME shows no toast.
				if (!platform.getName().equals(QZone.NAME)) {
					PublicUtil.showToast(getContext(), resId);
				}
			}
			new File(Util.getCachePath(getContext(), "images")).delete();
		} break;
		}
	}

	private void afterPlatformListGot() {
		// An empty list leaves the view with no children at all.
		int count = platformList == null ? 0 : platformList.length;
		if (count > 0) {
			buildView();
		}
	}

	/**
	 * Clicks are ignored until reqMap holds a "url" key, even one with a null value.
	 */
	public void onClick(View v) {
		if (reqMap.containsKey("url")) {
			Platform platform = (Platform) v.getTag();
			if (platform != null) {
				handleShare(platform);
			}
		}
	}

	private void handleShare(Platform plat) {
		String name = plat.getName();
		
		boolean isWechat = false;
		if ("WechatMoments".equals(name) || "Wechat".equals(name)
				|| "WechatFavorite".equals(name)) {
			isWechat = true;
		}
		
		// Wechat, WechatMoments and WechatFavorite need plat.isValid(); otherwise a toast is
		// queued through MSG_TOAST and nothing is shared.
		if (isWechat && !plat.isValid()) {
			Message msg = new Message();
			msg.what = MSG_TOAST;
			int resId = Util.getStringRes(getContext(), "wechat_client_inavailable");
			msg.obj = getContext().getResources().getString(resId);
			UIHandler.sendMessage(msg, this);
		} else {
			// 分享类型：1 文本，2 图片，9 gif表情，4 网页
			int shareType = 1;
			// A non-empty imageUrl raises the type to image; a ".gif" ending makes it gif;
			// otherwise a non-empty url makes it web page. For example, "a.png" with a url gives
			// 4, "a.gif" gives 9 whatever the url, and no imageUrl gives 1 even with a url.
			Object imageUrl = reqMap.get("imageUrl");
			if (imageUrl != null
					&& !TextUtils.isEmpty(String.valueOf(imageUrl))) {
				shareType = 2;
				if (String.valueOf(imageUrl).endsWith(".gif")) {
					shareType = 9;
				} else if (reqMap.containsKey("url")) {
					Object url = reqMap.get("url");
					if (url != null && !TextUtils.isEmpty(url.toString())) {
						shareType = 4;
					}
				}

			}
			// The type is written into the shared map, so it is recomputed and overwritten on
			// every click.
			reqMap.put("shareType", shareType);
			// This routes the outcome back to onComplete, onError or onCancel.
			plat.setPlatformActionListener(this);
			ShareCore shareCore = new ShareCore();
			shareCore.share(plat, reqMap);
		}
	}

	/**
	 * Callbacks may arrive off the UI thread, so each one only packs its outcome code into arg1
	 * and the action into arg2, then posts to handleMessage.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> resposeData) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Exception t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// The exception itself is sent so handleActionCallBack can choose a message from its class
		// name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Holds the share parameters from the setters below; handleShare adds "shareType" and passes
	 * the whole map to ShareCore.
	 */
	private HashMap<String, Object> reqMap = new HashMap<String, Object>();

	/**
	 * This key also enables sharing, since onClick checks for it.
	 */
	public void setUrl(String url) {
		reqMap.put("url", url);
	}
	
	public void setSiteUrl(String siteUrl) {
		reqMap.put("siteUrl", siteUrl);
	}
	
	public void setSite(String site) {
		reqMap.put("site", site);
	}
	
	public void setLatitude(float latitude) {
		reqMap.put("latitude", latitude);
	}
	
	public void setLongitude(float longitude) {
		reqMap.put("longitude", longitude);
	}
	
	public void setTitle(String title) {
		reqMap.put("title", title);
	}
	
	public void setTitleUrl(String titleUrl) {
		reqMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		reqMap.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		reqMap.put("imageUrl", imageUrl);
	}
	
	/**
	 * The bitmap is stored under "imageData" and plays no part in choosing shareType, which looks
	 * only at imageUrl and url.
	 */
	public void setImageData(Bitmap bitmap) {
		reqMap.put("imageData", bitmap);
	}
}
