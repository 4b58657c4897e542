/*
 * Shows the recommended restaurant article list. It reads cursors keyed by recom_article for the
 * current user and builds its filter from a fixed code. It keeps the base adapter but switches it
 * into restaurant mode.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;
import com.callarix.prefs.UserPrefs;
import com.callarix.stat.StatManager;

/**
 * 「推荐-餐馆」
 */
public class RecomRestaurantFragment extends BaseArticleListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = RecomRestaurantFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the adapter field is already set when it is switched to
        // restaurant mode.
        adapter.setRestaurantMode(true);
        StatManager.getInstance(context).recordPage(4);
    }

    @Override
    protected int getLoaderId() {
        return 1040;
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        return super.newSearchFilterBuilder()
                .a(11L)
                .d();
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        return ArticleLoaders.createLoader(getActivity(), UserPrefs.getUserId(getActivity()), "recom_article");
    }

}
