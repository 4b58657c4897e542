package com.callarix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationSettings;
import com.callarix.R;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.main.fragment.ArticlesByFollowFragment;
import com.callarix.app.main.fragment.ArticlesByNewestFragment;
import com.callarix.app.main.fragment.ArticlesHomeHotFragment;
import com.callarix.app.main.fragment.HomePageFragment;
import com.callarix.app.post.DraftsBox;
import com.callarix.app.post.EditFoodCommentActivity;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.app.restaurant.SelectableCityActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.config.GPSUtil;
import com.callarix.model.Version;
import com.callarix.net.ServerConfig;
import com.callarix.pb.SollanorProto;
import com.callarix.service.PushletService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zxinsight.MarketingSettings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ArticleCommands;
import standin.SocialCommands;
import standin.World;

/** The home screen and its feeds, reached from the launcher. */
public class HomeFeedJobsTest extends MainJobsBase {

    @After
    public void locateInBeijingAgain() {
        LocationSettings.locType = BDLocation.TypeNetWorkLocation;
        LocationSettings.city = "北京市";
        LocationSettings.province = "北京市";
        LocationSettings.latitude = 39.9087;
        LocationSettings.longitude = 116.3975;
    }

    // a guest opens the app; 推荐 mixes the subjects and the users' posts under the experts
    @Test
    public void recommendedFeed() throws Exception {
        World.User cook = user("厨房阿强");
        post(cook, "红烧肉", "肥而不腻", null);
        post(cook, "糖醋排骨", "酸甜适口", null);
        HomeActivity home = launch();
        ListView list = list(home, ArticlesHomeHotFragment.class);
        waitFor("the recommended feed", () -> rowTexts(list).contains("糖醋排骨"));
        List<String> shown = rowTexts(list);
        assertTrue(shown.contains("红烧肉"));
        assertTrue(shown.contains("冬日暖锅指南"));
        assertTrue(shown.indexOf("推荐达人") < shown.indexOf("冬日暖锅指南"));
    }

    // paging: scrolling to the bottom loads the next page; after the last one it loads no more
    @Test
    public void recommendedFeedLastPage() throws Exception {
        World.User cook = user("厨房阿强");
        for (int i = 1; i <= 8; i++) {
            post(cook, "家常菜" + i, "第" + i + "道", null);
        }
        HomeActivity home = launch();
        PullToRefreshListView pull = pullList(home, ArticlesHomeHotFragment.class);
        ListView list = pull.getRefreshableView();
        waitFor("the first page", () -> rowTexts(list).contains("家常菜8"));
        assertFalse(rowTexts(list).contains("家常菜1"));
        scrollToEnd(list);
        waitFor("the second page", () -> rowTexts(list).contains("家常菜1"));
        View footer = pull.getChildAt(2);
        scrollToEnd(list);
        waitFor("the empty page", () -> texts(footer).contains("上拉加载更多"));
        scrollToEnd(list);
        assertEquals("[上拉加载更多]", texts(footer).toString());
        List<String> shown = rowTexts(list);
        for (int i = 1; i <= 8; i++) {
            assertEquals(1, Collections.frequency(shown, "家常菜" + i));
        }
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a marketing banner links to a post; the recommended feed shows it, and its tap opens the post
    @Test
    public void marketingBannerOpensArticle() throws Exception {
        long id = post(user("厨房阿强"), "红烧肉", "肥而不腻", null);
        MarketingSettings.places.add(new MarketingSettings.Place("home_banner", server.httpBase() + "/pics/banner.jpg",
                "microeat://com.callarix/article?articleid=" + id));
        try {
            HomeActivity home = launch();
            ListView list = list(home, ArticlesHomeHotFragment.class);
            ViewPager banner = (ViewPager) list.findViewById(R.id.magic_window_pager);
            waitFor("the banner", () -> banner.isShown() && banner.getChildCount() == 1);
            tap(banner.getChildAt(0));
            ArticleDetailActivity detail = (ArticleDetailActivity) next();
            assertEquals(id, detail.getIntent().getLongExtra(ArticleDetailActivity.EXTRA_ARTICLE_ID, 0));
            ListView cards = ((PullToRefreshListView) detail.findViewById(R.id.card_list)).getRefreshableView();
            waitFor("the post", () -> rowTexts(cards).contains("红烧肉"));
        } finally {
            MarketingSettings.places.clear();
        }
    }

    // with no banner to show, the banner header hides
    @Test
    public void marketingBannerHiddenWhenNothingToShow() throws Exception {
        HomeActivity home = launch();
        ListView list = list(home, ArticlesHomeHotFragment.class);
        View banner = list.findViewById(R.id.magic_window_pager);
        assertNotNull(banner);
        waitFor("the banner to hide", () -> !banner.isShown());
    }

    // 换一批 shows another four experts; tapping one opens their page
    @Test
    public void recommendedExperts() throws Exception {
        for (String name : new String[] {"厨房阿强", "面点师傅", "烧烤老王", "川菜小李"}) {
            user(name);
        }
        HomeActivity home = launch();
        ListView list = list(home, ArticlesHomeHotFragment.class);
        waitFor("the experts", () -> experts(list).size() == 4);
        List<String> first = experts(list);
        for (int i = 0; i < 50 && experts(list).equals(first); i++) {
            find(list, "换一批").performClick();
        }
        assertNotEquals(first, experts(list));
        for (int id : new int[] {R.id.user_item_1, R.id.user_item_2, R.id.user_item_3, R.id.user_item_4}) {
            View item = list.findViewById(id);
            World.User expert = seeded(((TextView) item.findViewById(R.id.name)).getText().toString());
            assertEquals(server.world.get(ArticleCommands.class).byUser(expert.id).size() + "篇分享",
                    ((TextView) item.findViewById(R.id.postCount)).getText().toString());
        }
        View slot = list.findViewById(R.id.user_item_1);
        String name = ((TextView) slot.findViewById(R.id.name)).getText().toString();
        slot.performClick();
        Intent open = started();
        assertEquals(GuestUserCenterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(seeded(name).id, open.getLongExtra("userId", -1));
    }

    private static List<String> experts(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int id : new int[] {R.id.user_item_1, R.id.user_item_2, R.id.user_item_3, R.id.user_item_4}) {
            View item = list.findViewById(id);
            if (item != null && item.isShown()) {
                names.add(((TextView) item.findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    // a logged-in user follows a recommended cook from 关注 and then sees the cook's posts there
    @Test
    public void followFeed() throws Exception {
        World.User cook = seeded("吃货小王");
        post(cook, "红烧肉", "肥而不腻", null);
        World.User me = user("小美");
        logIn(me);
        HomeActivity home = launch();
        openTab(home, "关注");
        ListView list = list(home, ArticlesByFollowFragment.class);
        // as in restaurantPosts, the loader can miss the last change to the stored recommendations; the user then pulls
        waitPulling("the recommended users", pullList(home, ArticlesByFollowFragment.class), () -> rowTexts(list).contains("吃货小王"));
        assertFalse(rowTexts(list).contains("红烧肉"));
        tap(followButton(list, "吃货小王"));
        waitFor("the follow", () -> server.world.get(SocialCommands.class).isFollowing(me.id, cook.id));
        // the user pulls to refresh, and pulls again while the post isn't there yet (a pull during a refresh is lost)
        waitPulling("the cook's post in 关注", pullList(home, ArticlesByFollowFragment.class), () -> rowTexts(list).contains("红烧肉"));
    }

    /** The 关注 button next to the recommended user's name. */
    private static View followButton(ListView list, String name) {
        View user = null;
        for (View row : rows(list)) {
            if (find(row, name) != null) {
                user = find(row, name);
            }
        }
        while (find(user, "关注") == null) {
            user = (View) user.getParent();
        }
        return find(user, "关注");
    }

    // a guest follows nobody: 关注 has no posts, only people to follow, and following needs a login
    @Test
    public void guestFollowFeedIsEmpty() throws Exception {
        World.User cook = seeded("吃货小王");
        post(cook, "红烧肉", "肥而不腻", null);
        HomeActivity home = launch();
        openTab(home, "关注");
        ListView list = list(home, ArticlesByFollowFragment.class);
        waitFor("the recommended users", () -> rowTexts(list).contains("推荐关注"));
        later(500);
        assertFalse(rowTexts(list).contains("红烧肉"));
        tap(followButton(list, "吃货小王"));
        assertEquals(OtherLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    // 最新 lists the posts newest first
    @Test
    public void newestFeed() throws Exception {
        World.User cook = user("厨房阿强");
        post(cook, "红烧肉", "肥而不腻", null);
        Thread.sleep(1100);
        post(cook, "糖醋排骨", "酸甜适口", null);
        HomeActivity home = launch();
        openTab(home, "最新");
        ListView list = list(home, ArticlesByNewestFragment.class);
        waitFor("the newest feed", () -> rowTexts(list).contains("红烧肉"));
        List<String> shown = rowTexts(list);
        assertTrue(shown.indexOf("糖醋排骨") < shown.indexOf("红烧肉"));
    }

    // my pending post sits on top of 最新 (here: failed, the picture server being unreachable); once it is
    // sent again 最新 lists it
    @Test
    public void newestFeedShowsMyPendingPost() throws Exception {
        World.User me = user("小美");
        logIn(me);
        File photo = new File(app().getCacheDir(), "hongshaorou.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoOperationRecord record = new PhotoOperationRecord(photo.getPath(), photo.getPath());
        record.setFilterPath(photo.getPath());
        // a draft saved earlier: the post button reopens it
        DraftsBox.save("肥而不腻", "红烧肉", 4f, null, Collections.singletonList(record), null);
        HomeActivity home = launch();
        ListView list = list(home, ArticlesByNewestFragment.class);
        View header = list.getAdapter().getView(0, null, list);
        ViewGroup content = (ViewGroup) home.findViewById(R.id.content);
        tap(content.getChildAt(content.getChildCount() - 1));
        Activity edit = next();
        assertTrue(edit instanceof EditFoodCommentActivity);
        int picPort = ServerConfig.pic_port;
        ServerConfig.pic_port = 1;
        tap(edit.findViewById(R.id.right_item));
        Intent back = started();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        homeController.newIntent(back);
        waitFor("最新 shown", () -> ((ViewPager) page(home).getView().findViewById(R.id.pager)).getCurrentItem() == 2);
        waitFor("the failed post on top", () -> header.findViewById(R.id.retry) != null);
        ServerConfig.pic_port = picPort;
        tap(header.findViewById(R.id.retry));
        waitFor("my post in 最新", () -> rowTexts(list).contains("红烧肉"));
        assertNull(header.findViewById(R.id.retry));
        assertNull(header.findViewById(R.id.number_progress_bar));
        assertEquals(1, server.world.get(ArticleCommands.class).byUser(me.id).size());
    }

    // the city popup switches the city; "more" opens the full city list
    @Test
    public void switchCity() throws Exception {
        HomeActivity home = launch();
        TextView city = (TextView) home.findViewById(R.id.select_city);
        assertEquals("北京", city.getText().toString());
        city.performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView cities = (ListView) popup.getContentView().findViewById(R.id.list);
        cities.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals("上海", city.getText().toString());
        assertEquals("上海", GPSUtil.getSelectedDPCity(app()));
        city.performClick();
        cities.performItemClick(null, cities.getCount() - 1, cities.getCount() - 1);
        assertEquals(SelectableCityActivity.class.getName(), started().getComponent().getClassName());
    }

    // back on home half an hour later in another city, the app offers to switch to it
    @Test
    public void otherCityPrompt() throws Exception {
        HomeActivity home = launch();
        homeController.pause().stop();
        GPSUtil.setLastLocationTime(app(), System.currentTimeMillis() - HomeActivity.LOCATION_INTERVAL - 1000);
        LocationSettings.city = "上海市";
        LocationSettings.province = "上海市";
        LocationSettings.latitude = 31.2304;
        LocationSettings.longitude = 121.4737;
        homeController.restart().start().resume();
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        View root = prompt.getWindow().getDecorView();
        assertNotNull(find(root, "定位到你在上海市，是否切换到该城市？"));
        find(root, "切换").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海", ((TextView) home.findViewById(R.id.select_city)).getText().toString());
    }

    // when locating is refused, home tells the user and opens the app settings
    @Test
    public void locationPermissionError() throws Exception {
        LocationSettings.locType = BDLocation.TypeServerError;
        HomeActivity home = launch();
        waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "无法获取位置信息，请在设置中打开定位权限"));
        find(root, "去设置").performClick();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, started().getAction());
        assertFalse(GPSUtil.isLocationPermissionError());
    }

    // the first-run post guide covers home until tapped, and stays away afterwards
    @Test
    public void postGuide() throws Exception {
        HomeActivity home = launch();
        View guide = home.findViewById(R.id.post_guide);
        assertTrue(guide.isShown());
        guide.performClick();
        assertFalse(guide.isShown());
        assertFalse(Version.isFirstInstalled());
    }

    // someone likes my post while I'm on home: the 我 tab gets a red dot
    @Test
    public void notificationBadge() throws Exception {
        World.User me = user("小美");
        long mine = post(me, "红烧肉", "肥而不腻", null);
        logIn(me);
        HomeActivity home = launch();
        View dot = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4)
                .findViewById(R.id.pointview);
        assertFalse(dot.isShown());
        // the network comes up: the app starts its long connection (Android runs the service it starts); the
        // device has been up for a while (the app sends a heartbeat 200 s after the last one)
        later(200000);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(PushletService.class, service).create().startCommand(0, 1);
        waitFor("the long connection", () -> server.isOnline(me.id));
        sendCommand(seeded("吃货小王"), 14, SollanorProto.CSSetLikeFlag.newBuilder().setArticleId(mine).setIsLike(true).build(), null);
        waitFor("the red dot", dot::isShown);
    }

    // losing the network shows the offline notice on home; getting it back hides it
    @Test
    public void offlineNotice() throws Exception {
        HomeActivity home = launch();
        View notice = home.findViewById(R.id.network_err_notice);
        assertFalse(notice.isShown());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the notice", notice::isShown);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the notice to go", () -> !notice.isShown());
    }
}
