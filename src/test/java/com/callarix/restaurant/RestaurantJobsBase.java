package com.callarix.restaurant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

    /** The launcher path to the 餐厅 tab, its 精选 page of 特色店, then a tap on the restaurant's row brings up its screen. */
    protected RestaurantDetailActivity openRestaurant(final String name) throws Exception {
        final ListView picks = list(page(restaurantTab(), "特色店"));
        waitFor("the row of " + name, () -> names(picks).contains(name) && picks.getChildCount() > names(picks).indexOf(name));
        int i = names(picks).indexOf(name);
        picks.performItemClick(picks.getChildAt(i), i, picks.getAdapter().getItemId(i));
        final RestaurantDetailActivity a = (RestaurantDetailActivity) next();
        waitFor("the restaurant's header", () -> a.findViewById(R.id.restaurant_addr_info) != null
                && ((TextView) a.findViewById(R.id.restaurant_addr_info)).length() > 0);
        return a;
    }

    /** Picks the tag's page in the shown tab strip and answers that page's view. */
    protected static View page(FragmentActivity a, final String tag) throws Exception {
        waitFor("the tab " + tag, () -> find(a.findViewById(R.id.labels), tag) != null);
        View strip = a.findViewById(R.id.labels);
        find(strip, tag).performClick();
        final ViewPager pager = (ViewPager) ((View) strip.getParent().getParent()).findViewById(R.id.pager);
        final Fragment[] page = new Fragment[1];
        waitFor("the page " + tag, () -> tag.contentEquals(pager.getAdapter().getPageTitle(pager.getCurrentItem()))
                && (page[0] = shown(a.getSupportFragmentManager(), pager)) != null);
        return page[0].getView();
    }

    /** The page the pager shows: the fragment in it that its adapter keeps under the current item's id, or null. */
    private static Fragment shown(FragmentManager fm, ViewPager pager) {
        String name = "android:switcher:" + pager.getId() + ":"
                + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem());
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            if (f != null && name.equals(f.getTag()) && f.getView() != null && f.getView().getParent() == pager) {
                return f;
            }
            Fragment page = f == null || !f.isAdded() ? null : shown(f.getChildFragmentManager(), pager);
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    protected static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
    }

    /** The restaurant names the list's rows show ("area·name"). */
    protected static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(list)) {
            String desc = ((TextView) row.findViewById(R.id.desc)).getText().toString();
            out.add(desc.split("·")[1]);
        }
        return out;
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

}
