/*
 * E-buy recommendation list built from search type 9, with local rows under "recom_ebuy_article".
 * Rows are shown through an EBuyArticleCursorAdapter, and scroll animation is switched on after
 * base creation.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.app.main.adapter.BaseArticleCursorAdapter;
import com.callarix.app.main.adapter.EBuyArticleCursorAdapter;
import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;

public class ArticlesByRecomEbuyFragment extends BaseArticleListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticlesByRecomEbuyFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // Turned on only after super.onCreate has finished base setup.
        setScrollAnimable(true);
        ReportStatTool.getInstance(mContext).addReportStat(19);

    }

    @Override
    protected BaseArticleCursorAdapter getAdapter() {
        // Replaces the base adapter with the e-buy adapter, typed as BaseArticleCursorAdapter.
        return new EBuyArticleCursorAdapter(getActivity());
    }


    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.RECOM_EBUY;
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return super.getSearchBuilder()
                .setType(9L)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // Context and user id come from the activity here, not from mContext.
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(getActivity(), Profile.getUserId(getActivity()),
                "recom_ebuy_article");
    }
}
