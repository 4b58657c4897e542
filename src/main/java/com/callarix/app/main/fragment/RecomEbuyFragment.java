/*
 * Shows the recommended e-commerce article list. It replaces the base adapter with an
 * EbuyArticleAdapter and uses loader id 1030, a fixed filter code and the recom_ebuy_article
 * cursor key for the current user. It also records a page view when created.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.app.main.adapter.BaseCursorAdapter;
import com.callarix.app.main.adapter.EbuyArticleAdapter;
import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;
import com.callarix.prefs.UserPrefs;
import com.callarix.stat.StatManager;

/**
 * 「推荐-电商」
 */
public class RecomEbuyFragment extends BaseArticleListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = RecomEbuyFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        a(true);
        StatManager.getInstance(context).recordPage(19);

    }

    @Override
    protected BaseCursorAdapter createListAdapter() {
        // Replaces the base adapter, so rows in this list are bound by EbuyArticleAdapter.
        return new EbuyArticleAdapter(getActivity());
    }

    @Override
    protected int getLoaderId() {
        return 1030;
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        return super.newSearchFilterBuilder()
                .a(9L)
                .d();
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        return ArticleLoaders.createLoader(getActivity(), UserPrefs.getUserId(getActivity()), "recom_ebuy_article");
    }

}
