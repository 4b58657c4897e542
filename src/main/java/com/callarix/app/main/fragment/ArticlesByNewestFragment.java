/*
 * Newest article list built from search type 2, with local rows under "newest_article" ordered by
 * publish time. A post-process card header is registered with the PostProcessHelper singleton
 * under this class when headers are added. The helper gets the activity on every resume, and the
 * header is unregistered on destroy. A PostHandleEvent of type 1 triggers a data refresh. The base
 * refresh on first resume is turned off.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.config.Profile;
import com.callarix.event.PostHandleEvent;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.util.PostProcessHelper;

import it.gmariotti.cardslib.library.view.CardView;

public class ArticlesByNewestFragment extends BaseArticleListFragment {

    private CardView mPostCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticlesByNewestFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        ReportStatTool.getInstance(getActivity()).addReportStat(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    protected void addHeader(ListView listview) {
        super.addHeader(listview);
        mPostCardView = (CardView)View.inflate(getActivity(), R.layout.post_process_cardview, null);
        // Added as a non-selectable header. Registration is keyed by this class, and unregist in
        // onDestroy uses the same key.
        listview.addHeaderView(mPostCardView, null, false);
        PostProcessHelper.getInstance().regist(mPostCardView,
                ArticlesByNewestFragment.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after the base onResume on every resume, not only the first.
        PostProcessHelper.getInstance().onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the base teardown, with the same class key that addHeader registered.
        PostProcessHelper.getInstance().unregist(ArticlesByNewestFragment.class);
    }

    @Override
    protected void doRefresh(Cursor cursor) {
        super.doRefresh(cursor);
    }

    @Override
    protected boolean needRefreshOnFirstResume() {
        return false;
    }

    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.NEWEST;
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return super.getSearchBuilder()
                .setType(2L)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // Sorted by publish time, while the other article lists in these fragments sort by
        // creation time.
        return ArticleUtils.getCursorLoaderOrderByPublishTime(mContext, Profile.getUserId(mContext), "newest_article");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    public void onEventMainThread(PostHandleEvent event){
        // Only event type 1 refreshes the list. Every other type is ignored.
        if(event.type == 1){
            refreshData();
        }
    }
}
