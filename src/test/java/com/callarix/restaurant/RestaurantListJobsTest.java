package com.callarix.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.restaurant.RestaurantEditTagActivity;
import com.callarix.app.restaurant.ResttLabelTabActivity;
import com.callarix.model.TagsForRestt;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.World;

/** The 餐厅 tab's lists by tag, 精选 and 附近, the 网购 page, editing the tags, one tag's list. */
public class RestaurantListJobsTest extends RestaurantJobsBase {

    /** The user's tags make the tab strip; 精选 lists the city's picks, 附近 the nearest first; a tap opens one. */
    @Test
    public void browseByTags() throws Exception {
        logIn(reviewer("吃货小王"));
        HomeActivity home = restaurantTab();
        assertTrue(texts(home.findViewById(R.id.labels)).containsAll(Arrays.asList("特色店", "火锅", "无辣不欢")));
        final ListView picks = list(page(home, "特色店"));
        waitFor("the picks of 北京", () -> names(picks).equals(Arrays.asList("老码头火锅(三里屯店)", "蜀香小馆")));

        find(home.findViewById(R.id.switchTabs), "附近").performClick();
        final ListView near = list(page(home, "特色店"));
        waitFor("the nearest first", () -> names(near).equals(Arrays.asList("老码头火锅(三里屯店)", "蜀香小馆",
                "南翔小笼(豫园店)")));

        View row = near.getChildAt(0);
        near.performItemClick(row, 0, 0);
        Intent detail = started();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra(RestaurantDetailActivity.REST_ID, 0));
        assertEquals("321", ((TextView) row.findViewById(R.id.glanceCount)).getText().toString());
    }

    /** A user with the 网购 tag has its page, the online-shopping picks. */
    @Test
    public void onlineShoppingPicks() throws Exception {
        logIn(reviewer("甜品控阿May"));
        HomeActivity home = restaurantTab();
        final ListView picks = list(page(home, "网购"));
        waitFor("the picks", () -> rowTexts(picks).containsAll(Arrays.asList("玫瑰花瓣做馅，酥皮一咬就掉渣，配茶刚好。",
                "手打牛肉丸，弹牙多汁，涮火锅必备。")));
    }

    /**
     * A tag picked on the edit screen is saved on the server and joins the tab strip; after one is dropped,
     * the page of a tag that moved shows that tag's list.
     */
    @Test
    public void editTags() throws Exception {
        World.User u = logIn(reviewer("吃货小王"));
        HomeActivity home = restaurantTab();
        RestaurantEditTagActivity edit = editTags(home);
        View catalog = edit.findViewById(R.id.tag_content_container);
        waitFor("the user's tags and the catalog", () -> find(catalog, "川菜") != null
                && set(texts(edit.findViewById(R.id.tagContainer))).equals(set(Arrays.asList("特色店", "火锅", "无辣不欢"))));
        find(catalog, "川菜").performClick();
        waitFor("the tags saved", () -> set(restaurants().tagsOf(u.id)).equals(set(Arrays.asList("火锅", "无辣不欢", "川菜"))));
        assertTrue(texts(home.findViewById(R.id.labels)).contains("川菜"));
        find(catalog, "火锅").performClick();
        waitFor("the tag dropped", () -> set(restaurants().tagsOf(u.id)).equals(set(Arrays.asList("无辣不欢", "川菜"))));
        final ListView moved = list(page(home, "无辣不欢"));
        waitFor("the list of 无辣不欢", () -> names(moved).equals(Arrays.asList("老码头火锅(三里屯店)", "蜀香小馆")));
    }

    /** Branch of 55: past ten tags of the user's own the edit screen refuses another. */
    @Test
    public void tagLimit() throws Exception {
        World.User u = logIn(reviewer("吃货小王"));
        RestaurantEditTagActivity edit = editTags(restaurantTab());
        View catalog = edit.findViewById(R.id.tag_content_container);
        waitFor("the tag catalog", () -> find(catalog, "川菜") != null);
        for (final String tag : Arrays.asList("私房菜", "小馆子", "网红店", "老字号", "川菜", "粤菜", "湘菜", "日本料理")) {
            find(catalog, tag).performClick();
            waitFor("the tag " + tag + " saved", () -> restaurants().tagsOf(u.id).contains(tag));
        }
        assertEquals(10, restaurants().tagsOf(u.id).size());
        View west = find(catalog, "西餐");
        west.performClick();
        assertEquals("最多只能添加12个标签", toast());
        assertFalse(west.isSelected());
        assertFalse(texts(edit.findViewById(R.id.tagContainer)).contains("西餐"));
    }

    /** Branch of 55: a tag removed after 编辑 is saved on the server when 完成 ends the editing. */
    @Test
    public void editModeSavesOnFinish() throws Exception {
        World.User u = logIn(reviewer("吃货小王"));
        HomeActivity home = restaurantTab();
        RestaurantEditTagActivity edit = editTags(home);
        final View mine = edit.findViewById(R.id.tagContainer);
        waitFor("the user's tags", () -> set(texts(mine)).equals(set(Arrays.asList("特色店", "火锅", "无辣不欢"))));
        find(edit, "编辑").performClick();
        waitFor("the delete marks", () -> mine.findViewWithTag("火锅").getVisibility() == View.VISIBLE);
        mine.findViewWithTag("火锅").performClick();
        find(edit, "完成").performClick();
        waitFor("the edit saved", () -> restaurants().tagsOf(u.id).equals(Arrays.asList("无辣不欢")));
        assertFalse(texts(home.findViewById(R.id.labels)).contains("火锅"));
    }

    /** Branch of 55: a guest's tag picked and then dropped again leaves the tab strip and the stored tags. */
    @Test
    public void guestDropsTag() throws Exception {
        HomeActivity home = restaurantTab();
        RestaurantEditTagActivity edit = editTags(home);
        View catalog = edit.findViewById(R.id.tag_content_container);
        waitFor("the tag catalog", () -> find(catalog, "川菜") != null);
        find(catalog, "川菜").performClick();
        assertTrue(texts(home.findViewById(R.id.labels)).contains("川菜"));
        find(catalog, "川菜").performClick();
        assertFalse(texts(home.findViewById(R.id.labels)).contains("川菜"));
        assertFalse(TagsForRestt.loadNormalTagsByUserId(-1).contains("川菜"));
    }

    /** A tag of a restaurant lists the restaurants carrying it. */
    @Test
    public void restaurantsOfTag() throws Exception {
        RestaurantDetailActivity detail = openRestaurant("老码头火锅(三里屯店)");
        waitFor("the tags", () -> find(detail.findViewById(R.id.tagsView), "川菜") != null);
        find(detail.findViewById(R.id.tagsView), "川菜").performClick();
        ResttLabelTabActivity tag = (ResttLabelTabActivity) next();
        final ViewPager pager = (ViewPager) tag.findViewById(R.id.pager);
        final ListView picks = list(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView());
        waitFor("the restaurants of 川菜", () -> names(picks).equals(Arrays.asList("老码头火锅(三里屯店)", "蜀香小馆")));
    }

    /** Taps the tab strip's edit button and brings up the tag editor. */
    private static RestaurantEditTagActivity editTags(HomeActivity home) throws Exception {
        home.findViewById(R.id.edit_labels).performClick();
        return (RestaurantEditTagActivity) next();
    }

    private static Set<String> set(List<String> tags) {
        return new HashSet<String>(tags);
    }

}
