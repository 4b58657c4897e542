/*
 * Static helpers that fill a share dialog from one kind of content (article, goods, coupon text,
 * free values, restaurant or topic) and then show it. Each one sets a notification icon and label,
 * body text, a title, and one URL used as url, site URL and title URL. Each may also set an image
 * and the optional success callback, and all of them share silently. The article, goods,
 * restaurant and topic variants show nothing when the content's id is null or 0. Only the article
 * variant installs a per-platform customizer, which adjusts the QZone site URL and the Weibo text
 * and location.
 */
package com.callarix.share;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.config.GPSUtil;
import com.callarix.model.Article;
import com.callarix.model.GoodsDetail;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.callarix.share.onekeyshare.CouponKeyShare;
import com.callarix.share.onekeyshare.OnekeyShare;
import com.callarix.share.onekeyshare.RestaurantKeyShare;
import com.callarix.share.onekeyshare.ShareContentCustomizeCallback;
import com.callarix.share.onekeyshare.TopicKeyShare;
import com.callarix.share.onekeyshare.WelfareKeyShare;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;
import com.sollanor.sharesdk.tencent.qzone.QZone;
import com.sollanor.sharesdk.wechat.friends.Wechat;
import com.sollanor.sharesdk.wechat.moments.WechatMoments;

import java.util.List;

public class ShareUtil {

	/**
	 * 显示分享
	 * 
	 * @param context
	 */
	public static void showShare(Context context, String name,
			Article articleInfo, BaseKeyShare.ShareSuccessCallback callback) {
		// Article variant; without an articleId nothing is shown and the callback is never set.
		final OnekeyShare oks = new OnekeyShare(name, articleInfo);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon_logo,
				context.getString(R.string.app_name));

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(context, articleInfo));

		if (articleInfo.articleId != null) {
			// Built from template, article id and type; ShareContentCustomizeDemo recomputes the
			// same URL per platform.
			String webUrl = PublicUtil.getShareHtm5Url(articleInfo.templateId, articleInfo.articleId,
					articleInfo.arType);

			String text;
			if (TextUtils.isEmpty(articleInfo.articleText)) {
				text = context
						.getString(R.string.weixin_qq_share_default_text);
			} else {
				text = articleInfo.articleText;
			}
			oks.setText(text);

			String title;
			// The title falls back from the article name to the restaurant name and then to the
			// default string.
			if (!TextUtils.isEmpty(articleInfo.articleName)) {
				title = articleInfo.articleName;
				oks.setTitle(title);
			} else if (!TextUtils.isEmpty(articleInfo.restaurantName)) {
				title = articleInfo.restaurantName;
				oks.setTitle(title);
			} else {
				title = context
						.getString(R.string.weixin_qq_share_default_title);
				oks.setTitle(title);
			}


			oks.setSilent(true);
			oks.setUrl(webUrl);
			oks.setSiteUrl(webUrl);
			oks.setTitleUrl(webUrl);

			// Only the first decoded picture is used; a null or empty list leaves no image set.
			List<SollanorProto.PicInfo> pics = PBConvertUtils
					.parsePicBytesToPicInfoList(articleInfo.picList);
			if (pics != null && pics.size() > 0) {
				String imageUr = pics.get(0).getUrl();
				oks.setImageUrl(PublicUtil.convertUrl(imageUr));
			}
			if (callback != null) {
				oks.setShareSuccessCallback(callback);
			}
			oks.show(context);
		}
	}

	/**
	 * 显示分享
	 * 
	 * @param context
	 */
	public static void showShare(Context context, String name, String shareUrl,GoodsDetail item, BaseKeyShare.ShareSuccessCallback callback) {
		// Goods variant: the URL comes from the caller, and a goodsId of 0 skips showing.
		final WelfareKeyShare oks = new WelfareKeyShare(name, item);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon_logo,
				context.getString(R.string.app_name));

		// No customizer, so every platform receives the same parameters.
		oks.setShareContentCustomizeCallback(null);

		if (item.goodsId != 0) {
			String webUrl = shareUrl;

			String text;
			if (TextUtils.isEmpty(item.desc)) {
				text = context
						.getString(R.string.weixin_qq_share_default_text);
			} else {
				text = item.desc;
			}
			oks.setText(text);

			String title;
			if (!TextUtils.isEmpty(item.title)) {
				title = item.title;
				oks.setTitle(title);
			} else {
				title = context
						.getString(R.string.weixin_qq_share_default_title);
				oks.setTitle(title);
			}

			oks.setSilent(true);
			oks.setUrl(webUrl);
			oks.setSiteUrl(webUrl);
			oks.setTitleUrl(webUrl);

			List<SollanorProto.PicInfo> pics = PBConvertUtils
					.parsePicBytesToPicInfoList(item.pics);
			if (pics != null && pics.size() > 0) {
				String imageUr = pics.get(0).getUrl();
				oks.setImageUrl(PublicUtil.convertUrl(imageUr));
			}
			if (callback != null) {
				oks.setShareSuccessCallback(callback);
			}
			oks.show(context);
		}
	}

	/**
	 * 显示分享
	 *
	 * @param context
	 */
	public static void showShare(Context context, String shareTitle, String title,
								 String shareUrl, BaseKeyShare.ShareSuccessCallback callback) {
		// Coupon variant: always shown and never given an image.
		final CouponKeyShare oks = new CouponKeyShare(shareTitle, title);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon_logo,
				context.getString(R.string.app_name));

		oks.setShareContentCustomizeCallback(null);

		String webUrl = shareUrl;

		String text;
		// The title argument supplies the body text, and shareTitle supplies the heading.
		if (TextUtils.isEmpty(title)) {
			text = context
					.getString(R.string.weixin_qq_share_default_text);
		} else {
			text = title;
		}
		oks.setText(text);

		String text1;
		if (!TextUtils.isEmpty(shareTitle)) {
			text1 = shareTitle;
			oks.setTitle(text1);
		} else {
			text1 = context
					.getString(R.string.weixin_qq_share_default_title);
			oks.setTitle(text1);
		}

		oks.setSilent(true);
		oks.setUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setTitleUrl(webUrl);
		if (callback != null) {
			oks.setShareSuccessCallback(callback);
		}
		oks.show(context);
	}

	public static void showShare(Context context, String title, String text,
								 String url, String imgUrl, BaseKeyShare.ShareSuccessCallback callback) {
		// Values are passed through unchanged with no defaults; the dialog is labelled with the
		// share_to string.
		final CouponKeyShare oks = new CouponKeyShare(context.getString(R.string.share_to), null);
		oks.setNotification(R.drawable.icon_logo, context.getString(R.string.app_name));
		oks.setShareContentCustomizeCallback(null);

		String webUrl = url;
		oks.setText(text);
		oks.setTitle(title);
		oks.setSilent(true);
		oks.setUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setTitleUrl(webUrl);
		oks.setImageUrl(imgUrl);
		if (callback != null) {
			oks.setShareSuccessCallback(callback);
		}
		oks.show(context);
	}

	/**
	 * 显示分享
	 *
	 * @param context
	 */
	public static void showShare(Context context, String name, String shareUrl,RestaurantInfo info, BaseKeyShare.ShareSuccessCallback callback) {
		// Restaurant variant: the body text comes from the restaurant name and the title from
		// info.title, each with the default strings as fallback.
		final RestaurantKeyShare oks = new RestaurantKeyShare(name, info);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon_logo,
				context.getString(R.string.app_name));

		oks.setShareContentCustomizeCallback(null);

		if (info.resttId != 0) {
			String webUrl = shareUrl;

			String text;
			if (TextUtils.isEmpty(info.resttName)) {
				text = context
						.getString(R.string.weixin_qq_share_default_text);
			} else {
				text = info.resttName;
			}
			oks.setText(text);

			String title;
			if (!TextUtils.isEmpty(info.title)) {
				title = info.title;
				oks.setTitle(title);
			} else {
				title = context
						.getString(R.string.weixin_qq_share_default_title);
				oks.setTitle(title);
			}

			oks.setSilent(true);
			oks.setUrl(webUrl);
			oks.setSiteUrl(webUrl);
			oks.setTitleUrl(webUrl);

			List<SollanorProto.PicInfo> pics = PBConvertUtils
					.parsePicBytesToPicInfoList(info.picList);
			if (pics != null && pics.size() > 0) {
				String imageUr = pics.get(0).getUrl();
				oks.setImageUrl(PublicUtil.convertUrl(imageUr));
			}
			if (callback != null) {
				oks.setShareSuccessCallback(callback);
			}
			oks.show(context);
		}
	}

	/**
	 * 显示分享话题
	 *
	 * @param context
	 */
	public static void showShare(Context context, SollanorProto.TopicDetail info, BaseKeyShare.ShareSuccessCallback callback) {

		// The topic text fills the %s placeholder; the title is built even when the topic id later
		// turns out to be 0.
		String topicTitle = "关于%s的分享 - 微吃";
        String fiexdText = "骚年我看你脑洞清奇，快来秀出你作为吃货的修养";
        String title = String.format(topicTitle, info.getTopicText());
		final TopicKeyShare oks = new TopicKeyShare(title);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon_logo,
				context.getString(R.string.app_name));

		oks.setShareContentCustomizeCallback(null);

		// A topic id of 0 means nothing is shown.
		if (info.getTopicId() != 0) {
			String webUrl = info.getShareUrl();
			oks.setText(fiexdText);
			oks.setTitle(title);

			oks.setSilent(true);
			oks.setUrl(webUrl);
			oks.setSiteUrl(webUrl);
			oks.setTitleUrl(webUrl);

			// The banner URL is converted and set without an empty check.
			String imageUr = info.getBannerUrl();
			oks.setImageUrl(PublicUtil.convertUrl(imageUr));
			if (callback != null) {
				oks.setShareSuccessCallback(callback);
			}
			oks.show(context);
		}
	}

	/**
	 * Per-platform adjustment used only by the article share, applied to each platform's
	 * parameters before sending.
	 */
	static class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {

		Article info;
		Context context;

		public ShareContentCustomizeDemo(Context context, Article info) {
			this.info = info;
			this.context = context;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String platName = platform.getName();
			// Same URL as the one showShare computed from the same article fields.
			String url = PublicUtil.getShareHtm5Url(info.templateId, info.articleId,
					info.arType);
			// QZone only gets the site URL; its text and title are left as set on the dialog.
			if (platName.equals(QZone.NAME)) {
				paramsToShare.setSiteUrl(url);
			} else if (platName.equals(SinaWeibo.NAME)) {
				// Weibo gets the current latitude and longitude, narrowed to float.
				paramsToShare.setLatitude((float) GPSUtil.getLat(context));
				paramsToShare.setLongitude((float) GPSUtil.getLng(context));
				String text;
				// The default text is used only when both fields are empty; otherwise the name, a
				// newline, the text and the at-suffix are joined, so an empty name still leaves a
				// leading newline.
				if (TextUtils.isEmpty(info.articleText) && TextUtils.isEmpty(info.articleName)){
					text = context.getString(R.string.sina_share_default_text);
				} else {
					text = info.articleName + "\n" + info.articleText + " " + context.getString(R.string.sina_share_at_sollanor) + " ";
				}

				int length = text.length();
				if (platform.isClientValid()) {
					// With the client installed, the text is kept under 140 characters by dropping
					// characters from its start; 150 characters means cutting 11, leaving 139.
					if (length >= 140) {
						int cutOutLength = length - 140 + 1;
						text = text.substring(cutOutLength);
					}
				} else {
					// Without the client, the URL is appended and the combined length is capped at
					// 149 by trimming the front of the text; a 120-character text with a
					// 40-character URL totals 160, cuts 11 and yields 109 + 40 = 149.
					int urlLength = url.length();
					int total = length + urlLength;
					if (total > 150) {
						int cutOutLength = total - 150 + 1;
						text = text.substring(cutOutLength) + url;
					} else {
						text += url;
					}
				}
				paramsToShare.setText(text);
			} else if (platform.equals(Wechat.NAME)) {
			} else if (platform.equals(WechatMoments.NAME)) {
			}
		}
	}
}
