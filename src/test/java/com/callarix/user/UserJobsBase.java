package com.callarix.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.callarix.R;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.pb.SollanorProto;
import com.callarix.testing.AppTestBase;
import com.google.protobuf.MessageLite;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.World;

/** What the user-area and Q&A job tests share: users on the stand-in, the app's login, sending as a user, views. */
public abstract class UserJobsBase extends AppTestBase {

    /** The body of the last reply send() got. */
    protected MessageLite reply;

    /**
     * Sends a command as the user (their own token; null for a guest) through the app's request queue; answers the
     * status, the body goes to reply.
     */
    protected int send(World.User u, int cmd, MessageLite body, MessageLite replyType) throws Exception {
        Object[] ret = sendCommand(u, cmd, body, replyType);
        reply = (MessageLite) ret[1];
        return (Integer) ret[0];
    }

    /** u follows other (401). */
    protected void follow(World.User u, World.User other) throws Exception {
        assertEquals(0, send(u, 401, SollanorProto.CSAttentionOP.newBuilder().setUserid(other.id).setOp(1).build(),
                SollanorProto.ScoreLevel.getDefaultInstance()));
    }

    /** The user posts an article (10) with a picture and the topics; answers its id. */
    protected long post(World.User u, String title, SollanorProto.TopicInfo... topics) throws Exception {
        SollanorProto.CSPostArticle.Builder b = SollanorProto.CSPostArticle.newBuilder().setTitle(title)
                .setComment(title + "，推荐！").setStarlevel(4)
                .addPicList(SollanorProto.PicInfo.newBuilder().setUrl("/files/" + u.id + title.length() + ".jpg"));
        for (SollanorProto.TopicInfo t : topics) {
            b.addTopicList(t);
        }
        assertEquals(0, send(u, 10, b.build(), SollanorProto.SCPostArticleRet.getDefaultInstance()));
        return ((SollanorProto.SCPostArticleRet) reply).getArticleId();
    }

    /** The launcher path to the 我 tab (a user logged in before), its user centre shown. */
    protected HomeActivity meTab() throws Exception {
        HomeActivity home = launch();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        waitFor("the user centre", () -> home.findViewById(R.id.profile_ll_setting) != null);
        return home;
    }

    /** Taps the screen's view and brings up the screen the app starts for it. */
    protected static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return next();
    }

    /** 我 → 关注 (my own follow list) → the followed user's row: their profile. */
    protected GuestUserCenterActivity profileOfFollowed(World.User other) throws Exception {
        ListView follows = (ListView) tap(meTab(), R.id.profile_ll_attention).findViewById(R.id.list);
        waitFor("my follows", () -> findRow(follows, other.info.getNickName()) != null);
        tapRow(follows, other.info.getNickName());
        return (GuestUserCenterActivity) next();
    }

    /** Builds the screen with the intent the app builds for it, as Android brings it up. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** Brings up a screen the app started (its intent). */
    protected static Activity open(Intent started) throws Exception {
        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Waits for the next started screen of the class and answers its intent (other starts are skipped). */
    protected static Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The title bar's right action. */
    protected static void clickTitleRight(Activity a) {
        a.findViewById(R.id.right_item).performClick();
    }

    protected static void waitToast(final String text) throws Exception {
        waitFor("toast " + text + " (latest: " + toast() + ")", () -> text.equals(toast()));
    }

    protected static String str(int id, Object... args) {
        return app().getString(id, args);
    }


    /** A page of the stand-in's HTTP, as a browser would get it. */
    protected static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }


    /** The first view with the text in the list's rows (as its adapter draws them), or null. */
    protected static View findRow(ListView list, String text) {
        View row = row(list, text);
        return row == null ? null : find(row, text);
    }

    /** The list's row (as its adapter draws it) showing the text, or null. */
    protected static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** The shown texts of every row of the list, as its adapter draws them. */
    protected static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.addAll(texts(adapter.getView(i, null, list)));
        }
        return out;
    }
}
