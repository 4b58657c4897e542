package com.callarix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import com.activeandroid.query.Select;
import com.callarix.app.QA.QADetialActivity;
import com.callarix.broadcast.ScreenReceiver;
import com.callarix.app.WebActivity;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.orders.goods.OrderDetailForDistributionActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.user.FollowersActivity;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.config.Profile;
import com.callarix.event.NetworkStateEvent;
import com.callarix.event.ReceiveUserNotifyEvent;
import com.callarix.model.Message;
import com.callarix.net.longconn.Pushlet;
import com.callarix.pb.SollanorProto.SCUserNotify;
import com.callarix.service.PushletService;
import com.callarix.util.DeviceUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.World;

public class NotificationJobsTest extends LoginTestSupport {

    public static class Events {
        volatile int notifies;
        volatile Boolean network;

        public void onEvent(ReceiveUserNotifyEvent e) {
            notifies++;
        }

        public void onEvent(NetworkStateEvent e) {
            network = e.networkAvailable;
        }
    }

    /** A logged-in user whose app has started (the launcher, straight to Home with the saved token). */
    private World.User loggedIn() throws Exception {
        World.User u = logIn(user("阿吃"));
        launch();
        return u;
    }

    /** Another app is in front: the app posts system notifications instead of in-app events. */
    private static void toBackground() {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(other));
    }

    /** The network comes up: the receiver starts the push service, which Android would then run. */
    private static void networkUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the device has been up for a while (the app sends a heartbeat at most every 200 s of uptime)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("push service started", started);
        assertEquals(PushletService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushletService.class, started).create().startCommand(0, 1);
    }

    /** Waits for the first heartbeat's answer: the long connection is up and the server knows the user. */
    private static void waitPushConnection() throws Exception {
        Field f = Pushlet.class.getDeclaredField("hasADelayTask");
        f.setAccessible(true);
        final AtomicBoolean delayed = (AtomicBoolean) f.get(Pushlet.getInstance(RuntimeEnvironment.getApplication()));
        waitFor("heartbeat answered", delayed::get);
    }

    private static int messages() {
        return new Select().from(Message.class).count();
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static Intent tapTarget(int id) {
        Notification n = notification(id);
        assertNotNull("notification " + id, n);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    // with the app in the background each long-connection notice becomes a notification opening its screen
    @Test
    public void longConnectionNotificationsReachTheirScreens() throws Exception {
        World.User u = loggedIn();
        toBackground();
        networkUp();
        waitPushConnection();
        int[] opflags = {2, 7, 12, 14, 15, 18, 20};
        for (int opflag : opflags) {
            server.world.notifyUser(u.id, SCUserNotify.newBuilder().setOpflag(opflag).setSrcUserId(u.id + 1)
                    .setSrcNickName("小王").setComment("好吃").setArticleId(5).setArtype(1).setMorderId("m1")
                    .setResttId(3).setQuestionId(4).setMsgTitle("活动").setMsgContent("新活动上线"));
        }
        waitFor("all notifications", () -> messages() == opflags.length && notification(20) != null);
        assertEquals(ArticleDetailActivity.class.getName(), tapTarget(2).getComponent().getClassName());
        assertEquals(5, tapTarget(2).getLongExtra("article_id", 0));
        assertEquals(FollowersActivity.class.getName(), tapTarget(7).getComponent().getClassName());
        assertEquals(OrderDetailForDistributionActivity.class.getName(), tapTarget(12).getComponent().getClassName());
        assertEquals("m1", tapTarget(12).getStringExtra("orderId"));
        assertEquals(RestaurantDetailActivity.class.getName(), tapTarget(14).getComponent().getClassName());
        assertEquals(3, tapTarget(14).getLongExtra("restId", 0));
        assertEquals(InviteFriendsActivity.class.getName(), tapTarget(15).getComponent().getClassName());
        assertEquals(QADetialActivity.class.getName(), tapTarget(18).getComponent().getClassName());
        assertEquals(4, tapTarget(18).getIntExtra("question_id", 0));
        assertEquals(MessageActivity.class.getName(), tapTarget(20).getComponent().getClassName());
        assertEquals("活动", notification(20).extras.getString(Notification.EXTRA_TITLE));
    }

    // in the foreground the notice is an in-app event, not a notification
    @Test
    public void longConnectionNotificationInForegroundIsAnEvent() throws Exception {
        World.User u = loggedIn();
        Events events = new Events();
        EventBus.getDefault().register(events);
        networkUp();
        waitPushConnection();
        server.world.notifyUser(u.id, SCUserNotify.newBuilder().setOpflag(1).setSrcUserId(u.id + 1).setSrcNickName("小王"));
        waitFor("event", () -> events.notifies == 1 && messages() == 1);
        assertEquals(null, notification(1));
    }

    // an XG text message is saved and shown as a notification
    @Test
    public void xgTextMessage() throws Exception {
        World.User u = loggedIn();
        toBackground();
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage("com.callarix")
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "新粉丝").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "小王关注了你")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"opflag\":7,\"msgid\":77,\"dstUserId\":" + u.id
                        + ",\"srcUserId\":9,\"srcNickName\":\"小王\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        waitFor("saved message", () -> messages() == 1);
        assertEquals(FollowersActivity.class.getName(), tapTarget(7).getComponent().getClassName());
    }

    // XG notifications of type URL and APP open the web page and the launcher
    @Test
    public void xgNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(); // the app has started
        toBackground();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage("com.callarix")
                .putExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION, true).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "活动")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "点击查看")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":3,\"url\":\"http://127.0.0.1/a.html\"}"));
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage("com.callarix")
                .putExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION, true).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "美食分享")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "快来看看")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":1}"));
        waitFor("notifications", () -> notification(3) != null && notification(1) != null);
        assertEquals(WebActivity.class.getName(), tapTarget(3).getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", tapTarget(3).getStringExtra("url"));
        assertEquals(StartingActivity.class.getName(), tapTarget(1).getComponent().getClassName());
    }

    // background update check: once the first-run guide on Home is gone, the next start offers the newer version
    @Test
    public void updateCheckOnLaterStart() throws Exception {
        launch().findViewById(com.callarix.R.id.post_guide).performClick();
        launch();
        waitFor("the update popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && find(p.getContentView(), str(com.callarix.R.string.update_pop_msg_need)) != null;
        });
        assertTrue(Profile.getNewVersionCode(RuntimeEnvironment.getApplication())
                > DeviceUtil.newInstance(RuntimeEnvironment.getApplication()).getVersionCode());
    }

    // background push-service keeper: the network coming and going starts and stops the push service
    @Test
    public void networkChangeStartsAndStopsPushService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Events events = new Events();
        EventBus.getDefault().register(events);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("service started", () -> {
            Intent i = shadowOf(app).getNextStartedService();
            return i != null && i.getComponent().getClassName().equals(PushletService.class.getName());
        });
        assertEquals(Boolean.TRUE, events.network);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("service stopped", () -> {
            Intent i = shadowOf(app).getNextStoppedService();
            return i != null && i.getComponent().getClassName().equals(PushletService.class.getName());
        });
        assertEquals(Boolean.FALSE, events.network);
    }

    // background push-service keeper: screen off arms the heartbeat alarm, screen on asks for a heartbeat
    @Test
    public void screenOffArmsTheHeartbeatAlarmAndScreenOnRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        networkUp();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull("heartbeat alarm", alarm);
        Intent heartbeat = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushletService.class.getName(), heartbeat.getComponent().getClassName());
        assertTrue(heartbeat.getBooleanExtra(ScreenReceiver.HEART_RTC, false));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor("service asked for a heartbeat", () -> {
            Intent i = shadowOf(app).getNextStartedService();
            return i != null && i.getBooleanExtra("from_login_or_screen_on", false);
        });
        assertEquals(null, shadowOf(am).getNextScheduledAlarm());
    }

}
