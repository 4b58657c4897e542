/*
 * Lists hot articles. It gives the base list fragment loader id 1010, a search filter built from a
 * fixed type code, and a local cursor keyed by the current user and hot_article. It also records a
 * page view when created.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;
import com.callarix.prefs.UserPrefs;
import com.callarix.stat.StatManager;

public class HotFragment extends BaseArticleListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = HotFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        StatManager.getInstance(getActivity()).recordPage(5);
    }

    @Override
    protected int getLoaderId() {
        return 1010;
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        return super.newSearchFilterBuilder()
                .a(3L)
                .d();
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        return ArticleLoaders.createLoader(context, UserPrefs.getUserId(context), "hot_article");
    }

}
