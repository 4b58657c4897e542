package com.callarix.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.post.GalleryActivity;
import com.callarix.app.restaurant.RestaurantAppraiseActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.restaurant.RestaurantPicActivity;
import com.callarix.app.restaurant.ResttLabelTabActivity;
import com.callarix.app.search.SearchResultActivity;
import com.callarix.pb.SollanorProto;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.World;

/** A restaurant's screen: header and tabs, collect, review, reviews, photos, map, call, Dianping, share. */
public class RestaurantDetailJobsTest extends RestaurantJobsBase {
    private static final String HOTPOT = "老码头火锅(三里屯店)";
    private static final String CAFE = "慢时光咖啡";

    /** The header shows the restaurant's headline, place, price, photo count and tags; 信息 its hours. */
    @Test
    public void openRestaurant() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        assertEquals("牛油锅底够味，毛肚七上八下刚刚好", text(a.findViewById(R.id.restaurant_name)));
        assertEquals("朝阳区 · 老码头火锅(三里屯店) · 5.7km", text(a.findViewById(R.id.restaurant_addr_info)));
        assertEquals("￥128/人", text(a.findViewById(R.id.restaurant_cost)));
        assertEquals("3", text(a.findViewById(R.id.picCount)));
        assertEquals("查看全部2条食客说", text(a.findViewById(R.id.appraise_more)));
        waitFor("the tags", () -> texts(a.findViewById(R.id.tagsView)).containsAll(Arrays.asList("火锅", "川菜", "特色店")));
        a.findViewById(R.id.tab_information).performClick();
        assertEquals("11:00-14:00 17:00-02:00", text(a.findViewById(R.id.restaurant_clock)));
        assertEquals("010-64150001\n13800000001", text(a.findViewById(R.id.restaurant_telphone)));
    }

    /** Collect marks the restaurant on the server and shows the user among its collectors; again drops it. */
    @Test
    public void collect() throws Exception {
        World.User u = logIn(reviewer("老饕张三"));
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        final CheckBox collect = (CheckBox) a.findViewById(R.id.collectBtn);
        final ListView cards = recommendList(a);
        assertEquals("收藏", text(collect));
        collect.performClick();
        waitFor("the collect", () -> collect.isEnabled() && collectors(cards) == 1);
        assertEquals(Arrays.asList(101L), restaurants().collectedBy(u.id));
        assertTrue(collect.isChecked());
        assertEquals("取消收藏", text(collect));
        collect.performClick();
        waitFor("the drop", () -> collect.isEnabled() && collectors(cards) == 0);
        assertTrue(restaurants().collectedBy(u.id).isEmpty());
        assertEquals("收藏", text(collect));
    }

    /** Branch of 57: when the server can't be reached the button goes back as it was. */
    @Test
    public void collectFailsAndReverts() throws Exception {
        logIn(reviewer("老饕张三"));
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        final CheckBox collect = (CheckBox) a.findViewById(R.id.collectBtn);
        server.stop();
        collect.performClick();
        assertTrue(collect.isChecked());
        assertFalse(collect.isEnabled());
        waitFor("the answer", collect::isEnabled);
        assertFalse(collect.isChecked());
        assertEquals("收藏", text(collect));
    }

    /** 去过 opens the review panel; a rated review is stored and shows among the reviews. */
    @Test
    public void review() throws Exception {
        logIn(reviewer("老饕张三"));
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        final ListView cards = recommendList(a);
        been(cards).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.commentLayout).getVisibility());
        ((EditText) a.findViewById(R.id.comment_text)).setText("鸭肠也很脆");
        ((RatingBar) a.findViewById(R.id.comment_rating)).setRating(5);
        a.findViewById(R.id.comment_send).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.commentLayout).getVisibility());
        waitFor("the success toast", () -> toast() != null && toast().startsWith("评论成功"));
        waitFor("the review among the reviews", () -> rowTexts(cards).containsAll(Arrays.asList("老饕张三", "鸭肠也很脆")));
    }

    /** Branches of 58: a review needs a rating; a forbidden user's review is refused (108). */
    @Test
    public void reviewRules() throws Exception {
        World.User u = logIn(reviewer("老饕张三"));
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        been(recommendList(a)).performClick();
        ((EditText) a.findViewById(R.id.comment_text)).setText("还不错");
        a.findViewById(R.id.comment_send).performClick();
        assertEquals("请先给餐厅打个分吧", toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.commentLayout).getVisibility());

        restaurants().forbid(u.id);
        ((RatingBar) a.findViewById(R.id.comment_rating)).setRating(3);
        a.findViewById(R.id.comment_send).performClick();
        waitFor("the forbidden toast", () -> "你已被禁言，暂时不能评论".equals(toast()));
    }

    /** The 推荐 page lists the reviews; 查看全部 opens them all. */
    @Test
    public void reviews() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        final ListView cards = recommendList(a);
        waitFor("the reviews", () -> rowTexts(cards).containsAll(Arrays.asList("吃货小王", "锅底很香，毛肚新鲜，服务也热情，还会再来。",
                "老饕张三")));
        a.findViewById(R.id.appraise_more).performClick();
        RestaurantAppraiseActivity all = (RestaurantAppraiseActivity) next();
        final ListView list = ((PullToRefreshListView) all.findViewById(R.id.list)).getRefreshableView();
        waitFor("all reviews", () -> rowTexts(list).containsAll(Arrays.asList("吃货小王", "锅底很香，毛肚新鲜，服务也热情，还会再来。",
                "老饕张三")));
    }

    /**
     * Branch of 57: a restaurant without photos, collected meanwhile by another user, is opened again from its tag;
     * back on the first screen the collect card shows the collector and the 去过 card stays.
     */
    @Test
    public void cardsStayOnReload() throws Exception {
        logIn(reviewer("甜品控阿May"));
        HomeActivity home = restaurantTab();
        find(home.findViewById(R.id.switchTabs), "附近").performClick();
        RestaurantDetailActivity a = openFrom(list(page(home, "下午茶")), CAFE);
        final ListView cards = recommendList(a);
        been(cards);
        assertEquals(0, sendCommand(seeded("吃货小王"), 30,
                SollanorProto.CSCollectRestt.newBuilder().setResttId(105).setIsCollect(true).build(), null)[0]);
        waitFor("the tags", () -> find(a.findViewById(R.id.tagsView), "下午茶") != null);
        find(a.findViewById(R.id.tagsView), "下午茶").performClick();
        ResttLabelTabActivity tag = (ResttLabelTabActivity) next();
        find(tag, "附近").performClick();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) tag.findViewById(R.id.pager)).getAdapter();
        openFrom(list(pages.getItem(1).getView()), CAFE);
        waitFor("the collector on the first screen", () -> collectors(cards) == 1);
        List<View> rows = rows(cards);
        assertEquals(2, rows.size());
        assertNotNull(rows.get(1).findViewById(R.id.beenBtn));
    }

    /** The photos open as a grid of dishes; a tap shows the photo full screen. */
    @Test
    public void photos() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        a.findViewById(R.id.picCount).performClick();
        Intent byCount = started();
        assertEquals(RestaurantPicActivity.class.getName(), byCount == null ? null : byCount.getComponent().getClassName());
        assertEquals(101L, byCount.getLongExtra("restId", 0));
        a.findViewById(R.id.picItem).performClick();
        RestaurantPicActivity pics = (RestaurantPicActivity) next();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) pics.findViewById(R.id.pager)).getAdapter();
        final GridView grid = ((PullToRefreshGridView) pages.getItem(0).getView().findViewById(R.id.card_list))
                .getRefreshableView();
        waitFor("the dishes", () -> rowTexts(grid).equals(Arrays.asList("鲜毛肚", "牛油锅底")));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        GalleryActivity full = (GalleryActivity) next();
        assertEquals(1, ((ViewPager) full.findViewById(R.id.picture_gvp)).getAdapter().getCount());
        @SuppressWarnings("unchecked")
        List<SollanorProto.PicInfo> shown = (List<SollanorProto.PicInfo>) full.getIntent().getSerializableExtra("pics");
        assertEquals("牛油锅底", shown.get(0).getName());
    }

    /** The address opens a web map without a map app, the one map app there is, or a choice of several. */
    @Test
    public void directions() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        a.findViewById(R.id.restaurant_addr_info).performClick();
        Intent map = started();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("http://api.map.baidu.com/marker?location=39.9339,116.4551&"));
        assertEquals("老码头火锅(三里屯店)", map.getData().getQueryParameter("title"));

        install("com.autonavi.minimap");
        a.findViewById(R.id.restaurant_addr_info).performClick();
        map = started();
        assertTrue(map.getDataString().startsWith("androidamap://viewMap?sourceApplication="));
        assertEquals("老码头火锅(三里屯店)", map.getData().getQueryParameter("sourceApplication"));

        install("com.baidu.BaiduMap");
        a = openRestaurant(HOTPOT);
        a.findViewById(R.id.restaurant_addr_info).performClick();
        PopupWindow choice = shadowOf(app()).getLatestPopupWindow();
        assertTrue(texts(choice.getContentView()).containsAll(Arrays.asList("百度地图", "高德地图")));
        find(choice.getContentView(), "百度地图").performClick();
        map = started();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        assertTrue(map.getDataString().contains("location=39.933900,116.455100"));
    }

    /** The phone row offers the numbers; one opens the dialer on it. */
    @Test
    public void call() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        a.findViewById(R.id.tab_information).performClick();
        a.findViewById(R.id.restaurant_telphone_ll).performClick();
        PopupWindow numbers = shadowOf(app()).getLatestPopupWindow();
        assertTrue(numbers.isShowing());
        find(numbers.getContentView(), "13800000001").performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    /** 大众点评 and the deals row open the restaurant's Dianping page. */
    @Test
    public void dianping() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        String page = server.httpBase() + "/dianping/shop/101";
        a.findViewById(R.id.looklookBtn).performClick();
        WebActivity web = (WebActivity) next();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        a.findViewById(R.id.tab_information).performClick();
        a.findViewById(R.id.dianping_favorable_ll).performClick();
        assertEquals(page, started().getStringExtra("url"));
    }

    /** The title bar's share opens the share sheet carrying the restaurant's headline, name, page and photo. */
    @Test
    public void share() throws Exception {
        logIn(reviewer("老饕张三"));
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        a.findViewById(R.id.right_item).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("分享到", text(sheet.findViewById(R.id.key_share_title)));
        GridView platforms = (GridView) sheet.findViewById(R.id.key_share_platforms);
        Map<String, Object> shared = shared(platforms);
        assertEquals("牛油锅底够味，毛肚七上八下刚刚好", shared.get("title"));
        assertEquals("老码头火锅(三里屯店)", shared.get("text"));
        assertEquals(server.httpBase() + "/sollanor/restaurant?id=101", shared.get("url"));
        assertTrue(String.valueOf(shared.get("imageUrl")).endsWith("/pics/restaurant/101_0.png"));
        ShadowToast.reset();
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        assertFalse(sheet.isShowing());
        waitFor("the share", () -> true);
        assertNull(toast());
    }

    /** Branch of 64: opened from a search while the server can't be reached, the screen has nothing to share yet. */
    @Test
    public void shareBeforeLoaded() throws Exception {
        logIn(reviewer("老饕张三"));
        restaurantTab().findViewById(R.id.toSearch).performClick();
        SearchResultActivity search = (SearchResultActivity) next();
        EditText key = (EditText) search.findViewById(R.id.search_input);
        key.setText("咖啡");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the cafe", () -> find(search, "安静的角落，手冲咖啡和司康") != null);
        server.stop();
        rows(((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView()).get(0).performClick();
        RestaurantDetailActivity a = (RestaurantDetailActivity) next();
        assertNull(a.findViewById(R.id.restaurant_addr_info));
        a.findViewById(R.id.right_item).performClick();
        assertFalse(a.isFinishing());
    }

    /** Logged out, collect, 去过 and share send the user to log in (the box stays unchecked). */
    @Test
    public void loggedOutGates() throws Exception {
        RestaurantDetailActivity a = openRestaurant(HOTPOT);
        CheckBox collect = (CheckBox) a.findViewById(R.id.collectBtn);
        collect.performClick();
        assertEquals(OtherLoginActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(collect.isChecked());
        been(recommendList(a)).performClick();
        assertEquals(OtherLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.commentLayout).getVisibility());
        a.findViewById(R.id.right_item).performClick();
        assertEquals(OtherLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the restaurant's row of the list and brings up its screen. */
    private static RestaurantDetailActivity openFrom(final ListView list, final String name) throws Exception {
        waitFor("the row of " + name, () -> names(list).contains(name) && list.getChildCount() > names(list).indexOf(name));
        int i = names(list).indexOf(name);
        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
        return (RestaurantDetailActivity) next();
    }

    /** The 推荐 page's list of cards (photos, collectors, reviews, 去过). */
    private static ListView recommendList(RestaurantDetailActivity a) throws Exception {
        waitFor("the recommend page", () -> a.findViewById(R.id.card_list) != null);
        return ((PullToRefreshListView) a.findViewById(R.id.card_list)).getRefreshableView();
    }

    /** How many collectors the collect card shows (0 when it hides). */
    private static int collectors(ListView cards) {
        for (View row : rows(cards)) {
            ViewGroup portraits = (ViewGroup) row.findViewById(R.id.portrait_layout);
            if (portraits != null) {
                return texts(row).isEmpty() ? 0 : portraits.getChildCount();
            }
        }
        return 0;
    }

    /** The 去过 button of the last card, as the list draws it. */
    private static View been(ListView cards) throws Exception {
        final View[] been = new View[1];
        waitFor("the 去过 card", () -> {
            List<View> rows = rows(cards);
            return !rows.isEmpty() && (been[0] = rows.get(rows.size() - 1).findViewById(R.id.beenBtn)) != null;
        });
        return been[0];
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** What the share sheet shares (the values it hands each platform). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared(GridView platforms) throws Exception {
        Object onItem = platforms.getOnItemClickListener();
        Field sheet = onItem.getClass().getDeclaredField("this$0");
        sheet.setAccessible(true);
        Field values = BaseKeyShare.class.getDeclaredField("reqMap");
        values.setAccessible(true);
        return (Map<String, Object>) values.get(sheet.get(onItem));
    }
}
