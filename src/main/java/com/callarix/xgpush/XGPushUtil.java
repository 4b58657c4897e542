/*
 * Registers the device with the push SDK under the signed-in user's id, and turns incoming push
 * payloads into local system notifications whose tap opens a screen chosen from the payload. Both
 * postNotification overloads pick a target Intent, get a silent builder from buildNotification,
 * wrap the Intent in a PendingIntent and post it through NotificationManager. The first overload
 * posts inline, and the second hands off to sendNofify. The notification id and the PendingIntent
 * request code are the same number (opflag or type), so a new push of the same kind replaces the
 * previous one.
 */
package com.callarix.xgpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.callarix.R;
import com.callarix.app.QA.QADetialActivity;
import com.callarix.app.WebActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.orders.goods.OrderDetailForDistributionActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.user.FollowersActivity;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.config.Profile;
import com.callarix.xgpush.pojo.CustomMessageContent;
import com.callarix.xgpush.pojo.CustomNotifationContent;
import com.tencent.android.tpush.XGPushManager;

public final class XGPushUtil {

    /**
     * Picks the registration account from the stored user id: id 42 registers as the account "42",
     * while -1 falls back to registering the device with the account "*".
     */
    public static void registerPushForUser() {
        long userId = Profile.getUserId(SollaNorApplication.App);
        if (userId != -1) {
            registerPushForUser(userId + "");
        } else {
            registerPushForDevice();
        }
    }

    private static void registerPushForUser(String account) {
        XGPushManager.registerPush(SollaNorApplication.App, account);
    }

    private static void registerPushForDevice() {
        XGPushManager.registerPush(SollaNorApplication.App, "*");
    }

    public static void postNotification(Context context, String notifyTitle, String notifyContent, CustomMessageContent userNotify) {
        Intent i = new Intent();
        // Routes by opflag; codes not listed here, such as 11, 16, 19 or 20, fall to default and
        // open MessageActivity just as 4 and 13 do.
        switch (userNotify.opflag) {
            case 0: // 0 -- 点赞
            case 1: // 1 -- 收藏
            case 2: // 2 -- 喜欢。
            case 3: // 3 -- 晒
            case 5: // 5 -- 删除喜欢
            case 6: // 6 -- 删除收藏
            case 8: // 8 -- 删除点赞
            case 9: // 9 -- 节日贺卡
            case 10: // 10 -- VIP显示邀请卡
                // This branch builds a fresh explicit Intent in place of the empty one made above,
                // while the other branches only set the class on that empty Intent.
                i = new Intent(context, ArticleDetailActivity.class);
                i.putExtra("article_id", userNotify.articleId);
                i.putExtra("article_type", userNotify.artype);
                break;
            case 18: // 18 -- 问题详情
            {
                // Question notifications drop the pushed title and show the app name instead.
                notifyTitle = context.getResources().getString(R.string.app_name);
                i.setClass(context, QADetialActivity.class);
                i.putExtra("question_id", userNotify.questionId);
            }
            break;
            case 13: // -- 后台返现
            case 4: // 4 -- 消息
                i.setClass(context, MessageActivity.class);
                break;
            case 12:
                //12  -- 订单服务通知  跳转配送订单信息
                i.setClass(context, OrderDetailForDistributionActivity.class);
                i.putExtra("orderId",userNotify.morderId);
                i.putExtra("action",1);//1-from Message
                break;
            case 7:// 7
                i.setClass(context, FollowersActivity.class);
                i.putExtra("user_id", userNotify.dstUserId);
                break;
            case 15: // 15 -- 邀请码购买成功
            {
                i.setClass(context, InviteFriendsActivity.class);
            }
            break;
            case 14: // 14--达到有效分享次数
            case 17: { // 17--有新菜品和折扣
                i.setClass(context, RestaurantDetailActivity.class);
                i.putExtra("restId", userNotify.resttId);
            }
            break;
            default:
                i.setClass(context, MessageActivity.class);
                break;
        }

        Notification.Builder noBuilder = buildNotification(context, notifyTitle, notifyContent);

        // The request code is opflag, and FLAG_CANCEL_CURRENT drops any earlier PendingIntent with
        // that code, so a tap carries this push's extras rather than those of an older
        // notification of the same kind.
        PendingIntent pi = PendingIntent.getActivity(context, userNotify.opflag, i, PendingIntent.FLAG_CANCEL_CURRENT);
        noBuilder.setContentIntent(pi);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        // Notification.Builder.build() exists only from API 16, so older releases use
        // getNotification().
        if (Build.VERSION.SDK_INT < 16) {
            notification = noBuilder.getNotification();
        } else {
            notification = noBuilder.build();
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        try {
            // With opflag as the id, a second like (0) overwrites the first like's notification
            // instead of stacking, and any failure to post is only printed.
            manager.notify(userNotify.opflag, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Handles notification-style pushes: only the APP and URL types produce a notification, and
	 * PAGE or any other type returns without posting anything.
	 */
	public static void postNotification(Context context, String notifyTitle, String notifyContent, CustomNotifationContent customContent)
	{
		Intent i = null;
		Notification.Builder noBuilder = null;
		boolean needDoNotify = false;
		switch (customContent.type)
		{
		case CustomNotifationContent.APP:
			i = new Intent(context, StartingActivity.class);
			needDoNotify = true;
			noBuilder = buildNotification(context,notifyTitle,notifyContent);
			break;
		case CustomNotifationContent.URL:
			i = new Intent(context, WebActivity.class);
			needDoNotify = true;
			noBuilder = buildNotification(context,notifyTitle,notifyContent);
			// The pushed url is handed to WebActivity in the "url" extra.
			i.putExtra("url", customContent.url);
			break;
		default:
			break;
		}
		if (!needDoNotify){
			return;
		}
		sendNofify(context ,customContent.type, noBuilder, i);
	}

    @NonNull
    private static Notification.Builder buildNotification(Context context, String notifyTitle, String notifyContent) {
        Notification.Builder noBuilder = new Notification.Builder(context);
        noBuilder.setSound(null);
        noBuilder.setVibrate(new long[]{0});
        noBuilder.setWhen(System.currentTimeMillis());
        noBuilder.setSmallIcon(R.drawable.notify_logo);
        noBuilder.setTicker(notifyTitle);
        noBuilder.setContentTitle(notifyTitle);
        noBuilder.setContentText(notifyContent);
        return noBuilder;
    }

    /**
     * Both the id and the request code equal type, so at most one APP (1) and one URL (3)
     * notification are shown at a time, and each newer one replaces the last.
     */
    private static void sendNofify(Context context, int type, Notification.Builder noBuilder, Intent i) {
        PendingIntent pi = PendingIntent.getActivity(context, type, i, PendingIntent.FLAG_CANCEL_CURRENT);
        noBuilder.setContentIntent(pi);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT < 16) {
            notification = noBuilder.getNotification();
        } else {
            notification = noBuilder.build();
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        try {
            manager.notify(type, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
