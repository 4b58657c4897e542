/*
 * Handles a user notification pushed over the long connection. doSaveToDb stores it as a Message,
 * updates the user's score, and then either posts a system notification (app in background) or a
 * ReceiveUserNotifyEvent on EventBus (app in foreground). It then syncs local data by opflag, but
 * only when sender and recipient differ. handleGetArticleOp fetches article detail only when the
 * article is missing locally. postNotification picks the text and target screen by opflag and uses
 * opflag as the notification id, so a newer notice with the same opflag replaces the older one.
 */
package com.callarix.net.longconn;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.callarix.R;
import com.callarix.app.QA.QADetialActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.orders.goods.OrderDetailForDistributionActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.user.FollowersActivity;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.config.Profile;
import com.callarix.event.ReceiveUserNotifyEvent;
import com.callarix.model.ArticleUtils;
import com.callarix.model.Followers;
import com.callarix.model.Message;
import com.callarix.model.RelationUtil;
import com.callarix.model.UserInfo;
import com.callarix.net.request.article.GetArticleDetailRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

public class UserNotifyTool {

    public static final String TAG = "Pushlet";


    /**
     * The message is saved before the score, UI and sync steps run, so it is stored even if no
     * notification or event is raised for it.
     */
    public static void doSaveToDb(final Context context, SollanorProto.SCUserNotify userNotify) {
        PLog.d(TAG, "*******i recever i message and save it*********");
        Message message = Message.UserNotifyToMessage(userNotify);
        message.save();
        final SollanorProto.ScoreLevel score = userNotify.getSlevel();
        // The score is updated whenever a ScoreLevel is present. The toast also needs the level-up
        // flag and a positive added score, so a level-up with addScore 0 shows no toast.
        if (score != null) {
            UserInfo.updateUserScore(context, userNotify.getSlevel());
            if (score.getIsLevelGoup() && score.getAddScore() > 0) {
                // show the score toast only while the app is in the foreground
                if (!PublicUtil.isBackground(context)) {
                    // Posting to the main looper creates the toast on the UI thread, whichever
                    // thread delivers the notify.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PublicUtil.showScoreToast(context, "", score);
                        }
                    });
                }
            }
        }

        // The foreground state is read again here. Background means a system notification only;
        // foreground means an EventBus event only, never both.
        if (PublicUtil.isBackground(context)) {
            postNotification(context, userNotify);
        } else {
            EventBus.getDefault().post(new ReceiveUserNotifyEvent());
        }

        // if the notify is send to myself, don't sync article.
        if (userNotify.getDstUserId() != userNotify.getSrcUserId()) {
            // Opflags 1 and 2 fetch the article if it is absent locally, 4 deletes the local copy,
            // and 7 refreshes the follower relation. Any other opflag does no sync.
            switch (userNotify.getOpflag()) {
                case 1:
                case 2:
                    handleGetArticleOp(context, userNotify);   //同步文章
                    break;
                case 4:
                    ArticleUtils.deleteArticleById(context, userNotify.getArticleId(),
                            userNotify.getArtype());
                    break;
                case 7:     //被好友关注处理消息

                    // The refresh is for the logged-in user's Followers relation, not for the user
                    // who sent the notify.
                    RelationUtil.sendGetRelationUpdateRequest(context,
                            Profile.getUserId(context),
                            Followers.TYPE);
                    break;

            }
        }
    }

    /**
     * Looks up the article by joining article and article_type on both id and artype, with a limit
     * of one row. A detail request is queued only when no row matches, so an article already
     * stored is not fetched again.
     */
    private static void handleGetArticleOp(Context context,
                                           SollanorProto.SCUserNotify userNotify) {
        String[] columns = new String[]{
                "article.article_id"
        };
        String selection = ArticleUtils.getSelection(context,
                userNotify.getArticleId(),
                userNotify.getArtype());
        String limit = "1";
        Cursor cursor = ActiveAndroid.getDatabase().query(
                "article INNER JOIN article_type ON article.article_id=article_type.article_id AND article.artype=article_type.artype",
                columns, selection,
                null, null, null, null, limit);
        // An empty result means the article is not stored under this id and artype; one row is
        // enough to skip the request.
        if (cursor.getCount() < 1) {
            // The request asks for the article data, with the browse flag cleared.
            SollanorProto.CSGetArticleDetail request = SollanorProto.CSGetArticleDetail
                    .newBuilder()
                    .setArticleId(userNotify.getArticleId())
                    .setArtype(userNotify.getArtype())
                    .setNeedData(true)
                    .setIsBrowse(false).build();
            GetArticleDetailRequest getDetailReq = new GetArticleDetailRequest(
                    context, null, null);
            SollaNorApplication.getRequestQueue().add(
                    getDetailReq.setCSGetArticleDetail(request));
        }
        // The cursor is closed after the check, whether or not a request was queued.
        cursor.close();
    }

    /**
     * The lint suppression covers build(), which is reached only on API 16 and above because of
     * the SDK check below.
     */
    @SuppressLint("NewApi")
    private static void postNotification(Context context,
                                         SollanorProto.SCUserNotify userNotify) {

        Notification.Builder noBuilder = new Notification.Builder(context);

        // No sound, and a vibration pattern with a single zero delay, so the notification arrives
        // silently without vibrating.
        noBuilder.setSound(null);
        noBuilder.setVibrate(new long[]{0l});

        noBuilder.setWhen(System.currentTimeMillis());
        noBuilder.setSmallIcon(R.drawable.notify_logo);
        // Article detail is the default target. Cases that open another screen call setClass on
        // this same intent, so the article extras stay attached to it.
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("article_id",
                userNotify.getArticleId());
        intent.putExtra("article_type",
                userNotify.getArtype());
        // The request code is the opflag, giving each opflag its own PendingIntent slot.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                userNotify.getOpflag(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        noBuilder.setContentIntent(pIntent);

        // Reusing opflag as the id keeps one visible notification per opflag. For example, two
        // comment notices (opflag 2) leave only the second on screen.
        int notificationId = userNotify.getOpflag();
        Log.d("Test", "notificationId:" + notificationId);

        switch (userNotify.getOpflag()) {
            // Opflag 0 sets no ticker, title or text; the notification is posted with only the
            // icon and the article intent.
            case 0:
                break;

            // The sender's nickname fills the ticker and title, and the comment body is shown as
            // the text.
            case 2:
                noBuilder.setTicker(context.getString(R.string.not_comment_ticker,
                        userNotify.getSrcNickName()));
                noBuilder.setContentTitle(context.getString(R.string.not_comment_title,
                        userNotify.getSrcNickName()));
                noBuilder.setContentText(userNotify.getComment());
                break;

            case 9:
                noBuilder.setTicker(context.getString(R.string.not_replycomment_ticker, userNotify.getSrcNickName()));
                noBuilder.setContentTitle(context.getString(R.string.not_replycomment_title, userNotify.getSrcNickName()));
                noBuilder.setContentText(userNotify.getComment());
                break;

            // Tapping opens FollowersActivity for the recipient (dstUserId), replacing the article
            // intent.
            case 7:
                noBuilder.setTicker(context.getString(R.string.not_beattention_ticker, userNotify.getSrcNickName()));
                noBuilder.setContentTitle(context.getString(R.string.not_beattention_title, userNotify.getSrcNickName()));
                noBuilder.setContentText(context.getString(R.string.not_beattention_content));
                intent.setClass(context, FollowersActivity.class);
                intent.putExtra("user_id", userNotify.getDstUserId());
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;

            case 3:
                noBuilder.setTicker(context.getString(R.string.not_share_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_share_title));
                noBuilder.setContentText(context.getString(R.string.not_share_content, userNotify.getSrcNickName()));
                break;

            case 1:
                noBuilder.setTicker(context.getString(R.string.not_like_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_like_title));
                noBuilder.setContentText(context.getString(R.string.not_like_content, userNotify.getSrcNickName()));
                break;

            // The deletion notice opens MessageActivity instead of the article.
            case 4:
                intent.setClass(context, MessageActivity.class);
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                noBuilder.setTicker(context.getString(R.string.not_del_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_del_title));
                noBuilder.setContentText(context.getString(R.string.not_del_content, userNotify.getSrcNickName()));
                break;

            // The prize text comes from the notify's content field, not from a string resource.
            case 8:
                noBuilder.setTicker(context.getString(R.string.not_win_a_prize));
                noBuilder.setContentTitle(context.getString(R.string.not_win_a_prize));
                noBuilder.setContentText(userNotify.getContent());
                break;

            case 5:
                noBuilder.setTicker(context.getString(R.string.not_recommend_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_recommend_title));
                noBuilder.setContentText(context.getString(R.string.not_recommend_content));
                break;

            case 6:
                noBuilder.setTicker(context.getString(R.string.not_restore_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_restore_title));
                noBuilder.setContentText(context.getString(R.string.not_restore_content));
                break;
            // Opflags 1, 2, 3, 5, 6, 8, 9 and 10 keep the default article intent.
            case 10:
                noBuilder.setTicker(context.getString(R.string.not_article_becollect_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_article_becollect_title));
                noBuilder.setContentText(context.getString(R.string.not_article_becollect_content, userNotify.getSrcNickName()));
                break;
            case 14:
                noBuilder.setTicker(context.getString(R.string.not_restaurant_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_restaurant_title));
                noBuilder.setContentText(context.getString(R.string.not_restaurant_content));
                intent.setClass(context, RestaurantDetailActivity.class);
                intent.putExtra("restId", userNotify.getResttId());
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;
            // Opens the order detail with the order id and action set to 1.
            case 12:
                noBuilder.setTicker(context.getString(R.string.not_order_shipped_ticker));
                noBuilder.setContentTitle(context.getString(R.string.not_order_shipped_title));
                noBuilder.setContentText(context.getString(R.string.not_order_shipped_content));
                intent.setClass(context, OrderDetailForDistributionActivity.class);
                intent.putExtra("orderId", userNotify.getMorderId());
                intent.putExtra("action", 1);
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;

            // Title and text come from the server-supplied message fields; tapping opens
            // InviteFriendsActivity.
            case 15:
                noBuilder.setTicker(userNotify.getMsgTitle());
                noBuilder.setContentTitle(userNotify.getMsgTitle());
                noBuilder.setContentText(userNotify.getMsgContent());
                intent.setClass(context, InviteFriendsActivity.class);
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;
            case 17:
                noBuilder.setTicker(userNotify.getMsgTitle());
                noBuilder.setContentTitle(userNotify.getMsgTitle());
                noBuilder.setContentText(userNotify.getMsgContent());
                intent.setClass(context, RestaurantDetailActivity.class);
                intent.putExtra("restId", userNotify.getResttId());
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;
            // The app name is used as both ticker and title; tapping opens the question by its id.
            case 18:
                noBuilder.setTicker(context.getString(R.string.app_name));
                noBuilder.setContentTitle(context.getString(R.string.app_name));
                noBuilder.setContentText(userNotify.getMsgContent());
                intent.setClass(context, QADetialActivity.class);
                intent.putExtra("question_id", userNotify.getQuestionId());
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;
            // Unknown opflags show the server-supplied title and content and open MessageActivity.
            default:
                noBuilder.setTicker(userNotify.getMsgTitle());
                noBuilder.setContentTitle(userNotify.getMsgTitle());
                noBuilder.setContentText(userNotify.getMsgContent());
                intent.setClass(context, MessageActivity.class);
                pIntent = PendingIntent.getActivity(context, userNotify.getOpflag(),
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                noBuilder.setContentIntent(pIntent);
                break;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // getNotification is used below API 16 because build() is not available there.
        if (Build.VERSION.SDK_INT < 16) {
            notification = noBuilder.getNotification();
        } else {
            notification = noBuilder.build();
        }
        // Assigning the field replaces any flags set by the builder with auto-cancel alone, so the
        // notification is removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Any failure while posting is printed and swallowed, so it does not reach the caller of
        // doSaveToDb.
        try {
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
