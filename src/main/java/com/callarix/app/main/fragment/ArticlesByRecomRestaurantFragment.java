/*
 * Recommended-restaurant article list built from search type 11, with local rows under
 * "recom_article". The adapter is set to show each article's type.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;

public class ArticlesByRecomRestaurantFragment extends BaseArticleListFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticlesByRecomRestaurantFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // Depends on super.onCreate having already created mAdapter. Calling this before it would
        // find no adapter.
        mAdapter.showArticleType(true);
        ReportStatTool.getInstance(mContext).addReportStat(4);

    }

    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.RECOM_RESTAURANT;
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return super.getSearchBuilder()
                .setType(11L)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(getActivity(), Profile.getUserId(getActivity()), "recom_article");
    }

}
