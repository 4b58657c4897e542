package com.callarix.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.search.SearchResultActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.welfare.WelfareDetailActivity;
import com.callarix.restaurant.RestaurantJobsBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.World;

/** Searching restaurants, users and goods, searching again from hot keys or history, clearing history. */
public class SearchJobsTest extends RestaurantJobsBase {

    /** From the 餐厅 tab, a key word finds restaurants, then users, then goods; a tap opens each. */
    @Test
    public void search() throws Exception {
        SearchResultActivity a = openSearch(restaurantTab());
        search(a, "火锅");
        waitFor("the restaurants", () -> resultTexts(a).contains("牛油锅底够味，毛肚七上八下刚刚好"));
        assertEquals(1, results(a).getAdapter().getCount());
        rows(results(a)).get(0).performClick();
        Intent detail = started();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra(RestaurantDetailActivity.REST_ID, 0));

        World.User wang = reviewer("吃货小王");
        tab(a, R.id.search_tab_user);
        search(a, "吃货");
        waitFor("the users", () -> resultTexts(a).equals(Collections.singletonList("吃货小王")));
        rows(results(a)).get(0).performClick();
        Intent user = started();
        assertEquals(GuestUserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(wang.id, user.getLongExtra("userId", 0));

        tab(a, R.id.search_tab_goods);
        search(a, "普洱");
        waitFor("the goods", () -> resultTexts(a).contains("云南古树普洱茶饼 357g"));
        rows(results(a)).get(0).performClick();
        Intent goods = started();
        assertEquals(WelfareDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(301L, goods.getLongExtra("proId", 0));
    }

    /** A hot key searches; cleared, the key waits in the history and searches again. */
    @Test
    public void searchAgain() throws Exception {
        SearchResultActivity a = openSearch(restaurantTab());
        find(tool(a), "甜品").performClick();
        waitFor("the restaurants of 甜品", () -> resultTexts(a).contains("朝阳区·糖朝甜品(国贸店)·5.3km"));
        assertEquals("甜品", input(a).getText().toString());
        a.findViewById(R.id.delete_key_btn).performClick();
        waitFor("the history", () -> find(tool(a), "搜索历史") != null);
        View history = rows(tool(a)).get(1).findViewById(R.id.label);
        assertEquals("甜品", ((TextView) history).getText().toString());
        history.performClick();
        waitFor("the restaurants again", () -> resultTexts(a).contains("朝阳区·糖朝甜品(国贸店)·5.3km"));
        assertEquals("甜品", input(a).getText().toString());
    }

    /** Clearing the history hides it, now and on the next visit. */
    @Test
    public void clearHistory() throws Exception {
        HomeActivity home = restaurantTab();
        SearchResultActivity a = openSearch(home);
        search(a, "火锅");
        search(a, "咖啡");
        a.findViewById(R.id.delete_key_btn).performClick();
        waitFor("the history", () -> find(tool(a), "搜索历史") != null);
        assertTrue(rowTexts(tool(a)).containsAll(Arrays.asList("咖啡", "火锅", "清除历史记录")));
        find(tool(a), "清除历史记录").performClick();
        waitFor("the history gone", () -> find(tool(a), "搜索历史") == null);
        assertEquals(1, tool(a).getAdapter().getCount());
        assertFalse(app().getSharedPreferences("sollanor_search", Context.MODE_PRIVATE).contains("history"));
        SearchResultActivity again = openSearch(home);
        assertEquals(1, tool(again).getAdapter().getCount());
    }

    /** The 餐厅 tab's search (type 0) brings up the search screen. */
    private static SearchResultActivity openSearch(HomeActivity home) throws Exception {
        home.findViewById(R.id.toSearch).performClick();
        return (SearchResultActivity) next();
    }

    private static EditText input(SearchResultActivity a) {
        return (EditText) a.findViewById(R.id.search_input);
    }

    /** Types the key word and presses the keyboard's search key. */
    private static void search(SearchResultActivity a, String key) throws Exception {
        input(a).setText(key);
        input(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> true);
    }

    /** Picks the type of search, which searches the key word again with it (here finding nothing). */
    private static void tab(SearchResultActivity a, int type) throws Exception {
        a.findViewById(type).performClick();
        waitFor("the search with the new type", () -> results(a) != null
                && find(a.getWindow().getDecorView(), "没有找到相关结果") != null);
    }

    /** The shown result list, or null while the search tool shows. */
    private static ListView results(SearchResultActivity a) {
        View list = a.findViewById(R.id.list);
        return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : null;
    }

    /** The texts of the shown results (none while the search tool shows). */
    private static List<String> resultTexts(SearchResultActivity a) {
        return results(a) == null ? Collections.<String>emptyList() : rowTexts(results(a));
    }

    /** The search tool's list (the hot keys card, the history cards and the clear card), or null while results show. */
    private static ListView tool(SearchResultActivity a) {
        View list = a.findViewById(R.id.list);
        return list instanceof ListView ? (ListView) list : null;
    }
}
