package com.callarix.restaurant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.config.Profile;
import com.callarix.model.TagsForRestt;
import com.callarix.model.UserInfo;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.request.user.LoginMobileRequest;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.testing.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.RestaurantCommands;
import standin.World;

/** What the restaurant and search job tests share: the seeded reviewers' login, the screens, what they show. */
public abstract class RestaurantJobsBase extends AppTestBase {

    protected RestaurantCommands restaurants() {
        return server.world.get(RestaurantCommands.class);
    }

    /** A reviewer of the seed (with their restaurant tags), given a phone login (password "123456"). */
    protected World.User reviewer(String nickName) {
        for (World.User u : server.world.users()) {
            if (nickName.equals(u.info.getNickName())) {
                u.mobile = "137" + String.format("%08d", u.id);
                u.passwordHex = HexUtil.byte2HexStr(MD5Util.StringToMD5("123456"));
                return u;
            }
        }
        throw new AssertionError("no reviewer " + nickName);
    }

    /** Logs the user in as the app's phone login does (106, which fetches the user's restaurant tags), then 109. */
    protected World.User logIn(final World.User u) throws Exception {
        final int[] done = {-1, -1};
        SollaNorApplication.getRequestQueue().add(new LoginMobileRequest(app(), (s, r) -> done[0] = s)
                .setMobileNo(u.mobile).setPassword("123456"));
        waitFor("the login", () -> done[0] == 0);
        SollaNorApplication.getRequestQueue().add(new GetUserInfoRequest(app(), (s, r) -> done[1] = s).setUserId(u.id));
        waitFor("the user's profile and tags", () -> done[1] == 0 && UserInfo.loadByUserId(u.id) != null
                && TagsForRestt.hasTagsForUserId(u.id));
        assertEquals(u.id, Profile.getUserId(app()));
        return u;
    }

    /** The launcher path up to HomeActivity (a first start passes the guide as a guest), then its 餐厅 tab. */
    protected HomeActivity restaurantTab() throws Exception {
        Robolectric.buildActivity(StartingActivity.class).setup();
        Activity screen = next();
        if (!(screen instanceof HomeActivity)) {
            find(screen.getWindow().getDecorView(), "随便逛逛").performClick();
            screen = next();
        }
        HomeActivity home = (HomeActivity) screen;
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        waitFor("the restaurant tab", () -> home.findViewById(R.id.switchTabs) != null);
        return home;
    }

    /** A restaurant's screen, built with the intent the app builds for it, once its header shows. */
    protected RestaurantDetailActivity openRestaurant(long id) throws Exception {
        final RestaurantDetailActivity a = Robolectric.buildActivity(RestaurantDetailActivity.class,
                new Intent(app(), RestaurantDetailActivity.class).putExtra(RestaurantDetailActivity.REST_ID, id))
                .setup().get();
        waitFor("the restaurant's header", () -> a.findViewById(R.id.restaurant_addr_info) != null
                && ((TextView) a.findViewById(R.id.restaurant_addr_info)).length() > 0);
        return a;
    }

    /** The next screen the app started, without bringing it up. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the latest toast (the app's own toast view or a plain one), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            List<String> texts = texts(t.getView());
            return texts.isEmpty() ? null : String.join("", texts);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

}
