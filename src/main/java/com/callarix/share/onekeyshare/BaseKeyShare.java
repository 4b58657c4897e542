package com.callarix.share.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.framework.utils.UIHandler;
import com.sollanor.sharesdk.framework.utils.Util;

import java.util.HashMap;

/**
 * The share panel: show() opens a dialog headed by text (and shareTitle when given) that lists the
 * share platforms; tapping one shares the values set here on it through ShareCore. A share that
 * completes calls onShareSuccess and the ShareSuccessCallback; failures and cancels show a toast.
 */
public abstract class BaseKeyShare implements PlatformActionListener, Handler.Callback {

	/**
	 * 分享成功的回调
	 */
	public interface ShareSuccessCallback {
		void shareSuccess(Platform platform);
	}

	private static final int MSG_COMPLETE = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_CANCEL = 3;

	private final String text;
	private final String shareTitle;
	private final HashMap<String, Object> reqMap = new HashMap<String, Object>();
	private ShareContentCustomizeCallback customizeCallback;
	private ShareSuccessCallback shareSuccessCallback;
	private boolean silent;
	private String notificationTitle;
	private Context context;
	private Dialog dialog;

	public BaseKeyShare(String text) {
		this(text, null);
	}

	public BaseKeyShare(String text, String shareTitle) {
		this.text = text;
		this.shareTitle = shareTitle;
	}

	/**
	 * 分享成功后子类要做的事
	 */
	protected abstract void onShareSuccess();

	/**
	 * 分享时的图标和文字; 非静默分享开始时提示该文字
	 */
	public void setNotification(int icon, String title) {
		reqMap.put("notificationIcon", icon);
		notificationTitle = title;
	}

	public void setText(String text) {
		reqMap.put("text", text);
	}

	public void setTitle(String title) {
		reqMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		reqMap.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		reqMap.put("url", url);
	}

	public void setSiteUrl(String siteUrl) {
		reqMap.put("siteUrl", siteUrl);
	}

	public void setImageUrl(String imageUrl) {
		reqMap.put("imageUrl", imageUrl);
	}

	/**
	 * 是否直接分享(不提示)
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setShareSuccessCallback(ShareSuccessCallback callback) {
		shareSuccessCallback = callback;
	}

	/**
	 * 显示分享面板
	 */
	public void show(Context context) {
		this.context = context;
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_key_share, null);
		((TextView) root.findViewById(R.id.key_share_title)).setText(text);
		TextView subTitle = (TextView) root.findViewById(R.id.key_share_sub_title);
		if (TextUtils.isEmpty(shareTitle)) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setText(shareTitle);
		}
		Platform[] platforms = ShareSDK.getPlatformList();
		if (platforms == null) {
			platforms = new Platform[0];
		}
		final PlatformAdapter adapter = new PlatformAdapter(context, platforms);
		GridView grid = (GridView) root.findViewById(R.id.key_share_platforms);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				share(adapter.getItem(position));
			}
		});
		root.findViewById(R.id.key_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.show();
	}

	private void share(Platform platform) {
		// 分享类型：1 文本，2 图片，4 网页
		int shareType = 1;
		Object imageUrl = reqMap.get("imageUrl");
		if (imageUrl != null && !TextUtils.isEmpty(String.valueOf(imageUrl))) {
			shareType = 2;
			Object url = reqMap.get("url");
			if (url != null && !TextUtils.isEmpty(url.toString())) {
				shareType = 4;
			}
		}
		reqMap.put("shareType", shareType);
		if (!silent && !TextUtils.isEmpty(notificationTitle)) {
			PublicUtil.showToast(context, notificationTitle);
		}
		platform.setPlatformActionListener(this);
		ShareCore shareCore = new ShareCore();
		shareCore.setShareContentCustomizeCallback(customizeCallback);
		shareCore.share(platform, reqMap);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_COMPLETE;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Exception e) {
		e.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ERROR;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_CANCEL;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_COMPLETE:
				onShareSuccess();
				if (shareSuccessCallback != null) {
					shareSuccessCallback.shareSuccess((Platform) msg.obj);
				}
				break;
			case MSG_ERROR:
				PublicUtil.showToast(context, R.string.share_failed);
				break;
			case MSG_CANCEL:
				PublicUtil.showToast(context, R.string.share_canceled);
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 分享平台列表: 图标为 logo_平台名, 名称为以平台名命名的字符串
	 */
	private static class PlatformAdapter extends BaseAdapter {

		private final Context context;
		private final Platform[] platforms;

		PlatformAdapter(Context context, Platform[] platforms) {
			this.context = context;
			this.platforms = platforms;
		}

		@Override
		public int getCount() {
			return platforms.length;
		}

		@Override
		public Platform getItem(int position) {
			return platforms[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_key_share_platform, parent, false);
			}
			String name = platforms[position].getName();
			ImageView logo = (ImageView) view.findViewById(R.id.key_share_platform_logo);
			int logoRes = Util.getBitmapRes(context, "logo_" + name);
			if (logoRes > 0) {
				logo.setImageResource(logoRes);
			} else {
				logo.setImageDrawable(null);
			}
			int nameRes = Util.getStringRes(context, name);
			((TextView) view.findViewById(R.id.key_share_platform_name)).setText(nameRes > 0 ? context.getString(nameRes) : name);
			return view;
		}
	}
}
