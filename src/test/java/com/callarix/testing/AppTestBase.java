package com.callarix.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ListAdapter;
import android.widget.AbsListView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.view.View;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.request.user.LoginMobileRequest;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.model.shop.Cart;
import com.callarix.util.WeibiUtil;
import com.callarix.net.ServerConfig;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.net.longconn.Pushlet;
import com.callarix.net.shortconn.socket.Token;
import com.callarix.report.ReportStatTool;
import com.callarix.net.shortconn.ExecutorDelivery;
import com.callarix.net.shortconn.RequestQueue;
import com.callarix.net.shortconn.socket.Session;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.World;

/**
 * The host's part for the job tests: a fresh stand-in server on 127.0.0.1 for each test, the app's server settings
 * pointed at it, and the ActiveAndroid provider that Robolectric doesn't start from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    /** The test's screens not yet destroyed, each with how far it came: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> screens = new LinkedHashMap<Activity, Integer>();
    private final Application.ActivityLifecycleCallbacks screenStates = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity a, Bundle saved) {
            screens.put(a, 1);
        }

        public void onActivityStarted(Activity a) {
            screens.put(a, 2);
        }

        public void onActivityResumed(Activity a) {
            screens.put(a, 3);
        }

        public void onActivityPaused(Activity a) {
            screens.put(a, 2);
        }

        public void onActivityStopped(Activity a) {
            screens.put(a, 1);
        }

        public void onActivitySaveInstanceState(Activity a, Bundle out) {
        }

        public void onActivityDestroyed(Activity a) {
            screens.remove(a);
        }
    };

    @Before
    public void startServer() throws Exception {
        newProcess();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screenStates);
        serve(Files.createTempDirectory("stand-in").toFile());
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(com.activeandroid.content.ContentProvider.class, "com.callarix");
    }

    /** Starts the stand-in server with the state in the folder and points the app's settings at it. */
    protected void serve(File state) throws Exception {
        server = StandInServer.start(state);
        ServerConfig.ip = "127.0.0.1";
        ServerConfig.shortcon_port = server.shortPort();
        ServerConfig.longcon_port = server.longPort();
        ServerConfig.pic_port = server.httpPort();
        com.callarix.http.dianping.DianPingHttpRequest.ENDPOINT = server.httpBase() + "/v1";
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next in the same JVM, where Android would start a
     * new process: the app's singletons are cleared here so each test starts the app anew.
     */
    private static void newProcess() throws Exception {
        Field queue = SollaNorApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        RequestQueue old = (RequestQueue) queue.get(null);
        if (old != null) {
            old.stop();
            queue.set(null, null);
        }
        // a new process (on a fresh device: the saved session lies in the first test's storage) has no session with
        // the new server yet, and an event bus without the old screens on it
        Field saved = Session.class.getDeclaredField("savePath");
        saved.setAccessible(true);
        new File((String) saved.get(null), "ss").delete();
        Constructor<Session> session = Session.class.getDeclaredConstructor();
        session.setAccessible(true);
        Field current = Session.class.getDeclaredField("session");
        current.setAccessible(true);
        current.set(null, session.newInstance());
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // this test's Application registered itself on the old bus before the test began
        EventBus.getDefault().register(SollaNorApplication.App);
        // the usage-report tool with its own queue, the long connection and the saved token
        if (ReportStatTool.instance != null) {
            ReportStatTool.instance.stop();
            ReportStatTool.instance = null;
        }
        Field pushlet = Pushlet.class.getDeclaredField("instance");
        pushlet.setAccessible(true);
        if (pushlet.get(null) != null) {
            ((Pushlet) pushlet.get(null)).disconnect();
            pushlet.set(null, null);
        }
        Field tokenPath = Token.class.getDeclaredField("savePath");
        tokenPath.setAccessible(true);
        new File((String) tokenPath.get(null), "tkn").delete();
        Constructor<Token> token = Token.class.getDeclaredConstructor();
        token.setAccessible(true);
        Field currentToken = Token.class.getDeclaredField("token");
        currentToken.setAccessible(true);
        currentToken.set(null, token.newInstance());
        // the located city's map client (it holds the old Application), the post and article helpers, the toast
        String[][] singletons = {{"com.callarix.map.MyBaiduMap", "instance"},
                {"com.callarix.util.PostProcessHelper", "instance"}, {"com.callarix.app.main.ArticleDataSyncUtil", "instance"},
                {"com.callarix.util.PublicUtil", "mToast"}};
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the cart and the coin balance
        for (Class<?> c : new Class<?>[] {Cart.class, WeibiUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * What is still on its way when a test ends (replies, the long connection's news when the server stops) must not
     * reach the next test's main looper: the request queue stops, the event bus is a new, empty one and the screens
     * close.
     */
    @After
    public void stopServer() throws Exception {
        Field queue = SollaNorApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(null);
        Object[] workers = new Object[0];
        if (requests != null) {
            Field dispatchers = RequestQueue.class.getDeclaredField("mDispatchers");
            dispatchers.setAccessible(true);
            workers = ((Object[]) dispatchers.get(requests)).clone();
            requests.stop();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, new EventBus());
        server.stop();
        // the replies the queue's workers still deliver are dropped with the screens
        for (Object worker : workers) {
            if (worker != null) {
                ((Thread) worker).join(5000);
            }
        }
        if (requests != null) {
            Field delivery = RequestQueue.class.getDeclaredField("mDelivery");
            delivery.setAccessible(true);
            Field handler = ExecutorDelivery.class.getDeclaredField("mHandler");
            handler.setAccessible(true);
            ((Handler) handler.get(delivery.get(requests))).removeCallbacksAndMessages(null);
        }
        closeScreens();
    }

    /**
     * The test's screens close when it ends, as they would with the app's process: else their list loaders, still
     * started, reload after the test and hand a late cursor (a null one, queried between two tests) to the old screens,
     * and a late update of their views lays them out in the next test's start.
     */
    private void closeScreens() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(screenStates);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        List<Activity> open = new ArrayList<Activity>(screens.keySet());
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity a = open.get(i);
            int state = screens.get(a);
            if (state == 3) {
                host.callActivityOnPause(a);
            }
            if (state >= 2) {
                host.callActivityOnStop(a);
            }
            host.callActivityOnDestroy(a);
            View decor = a.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                a.getWindowManager().removeViewImmediate(decor);
            }
        }
        screens.clear();
    }

    /** A user with a finished profile and a phone login (password "123456"). */
    protected World.User user(String nickName) {
        World.User u = server.world.newUser();
        u.info.setNickName(nickName).setGender(0).setPicUrl("/files/u" + u.id + ".png").setResidence("北京");
        u.mobile = "139" + String.format("%08d", u.id);
        u.passwordHex = HexUtil.byte2HexStr(MD5Util.StringToMD5("123456"));
        return u;
    }

    /** The stand-in's user with the nickname (one of its seed's users, or one the test made). */
    protected World.User seeded(String nickName) {
        for (World.User u : server.world.users()) {
            if (u.info.getNickName().equals(nickName)) {
                return u;
            }
        }
        throw new AssertionError("no user " + nickName);
    }

    /** Logs the user in as the app's phone login does: 106, then 109 for the local copy of the user. */
    protected World.User logIn(World.User u) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final int[] done = {-1, -1};
        SollaNorApplication.getRequestQueue().add(new LoginMobileRequest(app, (s, r) -> done[0] = s)
                .setMobileNo(u.mobile).setPassword("123456"));
        waitFor("the login", () -> done[0] == 0);
        SollaNorApplication.getRequestQueue().add(new GetUserInfoRequest(app, (s, r) -> done[1] = s).setUserId(u.id));
        waitFor("the user's profile", () -> done[1] == 0 && UserInfo.loadByUserId(u.id) != null);
        assertEquals(u.id, Profile.getUserId(app));
        return u;
    }

    /** The launcher path up to HomeActivity (a first start passes the guide as a guest). */
    protected HomeActivity launch() throws Exception {
        Robolectric.buildActivity(StartingActivity.class).setup();
        Activity screen = next();
        if (!(screen instanceof HomeActivity)) {
            find(screen.getWindow().getDecorView(), "随便逛逛").performClick();
            screen = next();
        }
        return (HomeActivity) screen;
    }

    /** Waits for the next screen the app starts and brings it up, as Android would. */
    protected static Activity next() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds (replies arrive from worker threads), failing after 15 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The text of the latest toast (the app's own toast view or a plain one), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            TextView tv = (TextView) t.getView().findViewById(R.id.toast_tv);
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first shown view whose text is the given one, or null. */
    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The shown texts of the screen. */
    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Taps the list's row that shows the text (the list's own item tap). */
    protected static void tapRow(ListView list, String text) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (find(rows.get(i), text) != null) {
                list.performItemClick(rows.get(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Sends a command as the user (their own login token; null for a guest) through the app's request queue:
     * {status, reply}. A null replyType is for a command answered without a body.
     */
    protected Object[] sendCommand(World.User u, final int cmd, final MessageLite body, MessageLite replyType)
            throws Exception {
        final String token = u == null ? "" : server.newToken(u.id);
        final long userId = u == null ? 0 : u.id;
        final Object[] ret = new Object[2];
        @SuppressWarnings({"rawtypes", "unchecked"})
        PBRequest request = new PBRequest((GeneratedMessageLite)
                (replyType == null ? SollanorProto.ScoreLevel.getDefaultInstance() : replyType),
                (Response.Listener) (s, r) -> {
                    ret[1] = r;
                    ret[0] = s;
                }) {
            @Override
            protected byte[] getRequestBody() {
                return body.toByteArray();
            }

            @Override
            protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
                head.setCmdId(cmd).setUserId(userId).setToken(token).setGuid(Profile.getGUID(app()));
            }
        };
        SollaNorApplication.getRequestQueue().add(request);
        waitFor("the reply to " + cmd, () -> ret[0] != null);
        return ret;
    }

    /** The first shown view whose text is the given one, or null. */
    protected static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under the view (itself included), or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row views of every item of the list, as its adapter draws them. */
    protected static List<View> rows(AbsListView list) {
        List<View> out = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }

    /** The shown texts of every row of the list. */
    protected static List<String> rowTexts(AbsListView list) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(list)) {
            out.addAll(texts(row));
        }
        return out;
    }
}
