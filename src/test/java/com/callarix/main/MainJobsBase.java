package com.callarix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.callarix.app.login.StartingActivity;
import com.callarix.R;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.main.fragment.ArticlesByNewestFragment;
import com.callarix.app.main.fragment.HomePageFragment;
import com.callarix.pb.SollanorProto;
import com.callarix.testing.AppTestBase;
import com.google.protobuf.MessageLite;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.World;

/** What the home and article job tests share: users and their posts on the stand-in, login, the launcher path. */
abstract class MainJobsBase extends AppTestBase {

    /** The user posts an article (10) at the named restaurant (or none) with the topics; returns its id. */
    protected long post(World.User u, String title, String text, String restaurant, SollanorProto.TopicInfo... topics)
            throws Exception {
        SollanorProto.CSPostArticle.Builder b = SollanorProto.CSPostArticle.newBuilder().setTitle(title).setComment(text)
                .setStarlevel(4).addPicList(SollanorProto.PicInfo.newBuilder().setUrl("/pics/" + title + ".jpg"));
        if (restaurant != null) {
            b.setLocation(SollanorProto.RestaurantInfo.newBuilder().setName(restaurant).setAddress("朝阳区")
                    .setDianpingUrl("http://127.0.0.1/shop/" + restaurant.length()));
        }
        for (SollanorProto.TopicInfo t : topics) {
            b.addTopicList(t);
        }
        Object[] ret = sendCommand(u, 10, b.build(), SollanorProto.SCPostArticleRet.getDefaultInstance());
        assertEquals(0, ret[0]);
        return ((SollanorProto.SCPostArticleRet) ret[1]).getArticleId();
    }

    /** The home screen's lifecycle, as Android drives it (the user leaves and comes back). */
    protected ActivityController<? extends Activity> homeController;

    /** The launcher path: StartingActivity, then the guide's 随便逛逛 for a guest, up to HomeActivity. */
    @Override
    protected HomeActivity launch() throws Exception {
        Robolectric.buildActivity(StartingActivity.class).setup();
        ActivityController<? extends Activity> screen = nextController();
        if (!(screen.get() instanceof HomeActivity)) {
            find(screen.get(), "随便逛逛").performClick();
            screen = nextController();
        }
        homeController = screen;
        return (HomeActivity) screen.get();
    }

    /** Waits for the next screen the app starts and brings it up, as Android would, keeping its controller. */
    protected static ActivityController<? extends Activity> nextController() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next[0]).setup();
    }


    /**
     * The launcher path to home's 最新, where a tap on the post's row brings up its detail (ArticleDetailActivity),
     * shown once its title is.
     */
    protected ArticleDetailActivity openArticle(String title) throws Exception {
        HomeActivity home = launch();
        openTab(home, "最新");
        ListView newest = list(home, ArticlesByNewestFragment.class);
        waitFor("the post in 最新", () -> rowTexts(newest).contains(title));
        tapRow(newest, title);
        ArticleDetailActivity detail = (ArticleDetailActivity) next();
        ListView cards = ((PullToRefreshListView) detail.findViewById(R.id.card_list)).getRefreshableView();
        waitFor("the article", () -> rowTexts(cards).contains(title));
        return detail;
    }

    /** The intent of the next screen the app starts (not brought up). */
    protected static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a started screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the last toast the app showed (its own views' texts for a toast of its own layout). */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : String.join(" ", texts(toast.getView()));
    }

    protected static HomePageFragment page(HomeActivity home) {
        return (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.HOME_PAGE);
    }

    protected static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        for (Fragment f : page(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static PullToRefreshListView pullList(HomeActivity home, Class<? extends Fragment> type) {
        return (PullToRefreshListView) tab(home, type).getView().findViewById(R.id.list);
    }

    protected static ListView list(HomeActivity home, Class<? extends Fragment> type) {
        return pullList(home, type).getRefreshableView();
    }

    /** Waits as the user would, pulling the list to refresh every 2 s while the condition doesn't hold. */
    protected static void waitPulling(String what, PullToRefreshListView pull, Callable<Boolean> condition) throws Exception {
        final long[] pulled = {System.currentTimeMillis()};
        waitFor(what, () -> {
            if (System.currentTimeMillis() - pulled[0] > 2000) {
                pulled[0] = System.currentTimeMillis();
                pull.setRefreshing();
            }
            return condition.call();
        });
    }

    /** Taps the feed's title in the tab strip (推荐, 关注, 最新). */
    protected static void openTab(HomeActivity home, String title) {
        find(home.findViewById(R.id.tabs), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on (delayed work the app posts). */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the view as a finger would: the tap goes to the innermost view under it that handles taps. */
    protected static void tap(View view) {
        View v = handler(view);
        if (v == null) {
            v = view;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The innermost view within the view (itself included) that handles taps, or null. */
    private static View handler(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = handler(((ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }
}
