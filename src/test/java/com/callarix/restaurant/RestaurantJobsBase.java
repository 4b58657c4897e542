package com.callarix.restaurant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.callarix.R;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.model.TagsForRestt;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.testing.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        World.User u = seeded(nickName);
        u.mobile = "137" + String.format("%08d", u.id);
        u.passwordHex = HexUtil.byte2HexStr(MD5Util.StringToMD5("123456"));
        return u;
    }

    /** The phone login (106 fetches the user's restaurant tags), then 109. */
    @Override
    protected World.User logIn(final World.User u) throws Exception {
        super.logIn(u);
        waitFor("the user's restaurant tags", () -> TagsForRestt.hasTagsForUserId(u.id));
        return u;
    }

    /** The launcher path up to HomeActivity (a first start passes the guide as a guest), then its 餐厅 tab. */
    protected HomeActivity restaurantTab() throws Exception {
        HomeActivity home = launch();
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
