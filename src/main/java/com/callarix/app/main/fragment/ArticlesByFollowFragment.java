/*
 * Shows articles from followed users, built from search type 10 and read from local rows under
 * "follow_article", and also feeds a recommended-user list into a
 * FollowArticleWitchCommentCursorAdapter. The fragment's loader callbacks serve two loaders: the
 * base article loader under getLoaderId(), and a RECOM_FOLLOW_USER loader over stored
 * RecomFollowUser rows for the current user id. Recommended users are requested from the network
 * at creation and on every refresh, but only while logged in. The adapter may show them only 100
 * ms after an article refresh finishes, and a login hides them and restarts the user loader.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.adapter.ArticleWithCommentCursorAdapter;
import com.callarix.app.main.adapter.FollowArticleWitchCommentCursorAdapter;
import com.callarix.config.Profile;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.ArticleUtils;
import com.callarix.model.RecomFollowUser;
import com.callarix.net.request.relation.GetRecomFollowUserRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Followed-users article list. A second loader (RECOM_FOLLOW_USER) reads recommended users into the adapter
 * and runs beside the article loader (FOLLOW).
 */
public class ArticlesByFollowFragment extends BaseArticleListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is set before super.onCreate, so any use of it during base setup already sees this
        // class name.
        TAG = ArticlesByFollowFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // The network request starts before the loader does. The loader reads whatever rows are
        // stored locally for the current user id.
        sendRecomFollowUserRequest();
        // Id RECOM_FOLLOW_USER must stay different from getLoaderId(), because onCreateLoader and
        // onLoadFinished use the id to tell the two loaders apart.
        getActivity().getSupportLoaderManager().restartLoader(AritcleLoaderId.RECOM_FOLLOW_USER, null, this);
        // Adds report stat 23 every time the fragment is created.
        ReportStatTool.getInstance(getActivity()).addReportStat(23);
    }

    /**
     * Queues a GetRecomFollowUserRequest on the application's shared request queue. When the user
     * is logged out, nothing is sent.
     */
    private void sendRecomFollowUserRequest() {
        if (Profile.isLogin(getActivity())) {
            GetRecomFollowUserRequest request = new GetRecomFollowUserRequest(getActivity());
            SollaNorApplication.getRequestQueue().add(request);
        }
    }

    /**
     * Returning false opts this list out of the base class's refresh on first resume.
     */
    @Override
    protected boolean needRefreshOnFirstResume() {
        return false;
    }

    @Override
    protected void onRefreshArticleFinish() {
        // The adapter is switched on through a post to the list view, 100 ms later, not at once.
        // The cast relies on mAdapter having come from getAdapter below.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((FollowArticleWitchCommentCursorAdapter)mAdapter).setCanShowRecomUser(true);
            }
        }, 100);
    }

    @Override
    protected ArticleWithCommentCursorAdapter getAdapter(){
        // Several methods cast mAdapter to FollowArticleWitchCommentCursorAdapter, so this must
        // keep returning that type.
        return new FollowArticleWitchCommentCursorAdapter(getActivity());
    }

    /**
     * Runs on the main thread when a follow status changes and tells the adapter to update its
     * follow state.
     */
    public void onEventMainThread(FollowStatusChangeEvent event) {
         ((FollowArticleWitchCommentCursorAdapter)mAdapter).updateFollowStatus();
    }

    @Override
    protected void refreshData() {
        // The base class refreshes the articles first, then the recommended-user request is sent
        // again.
        super.refreshData();
        sendRecomFollowUserRequest();
    }

    @Override
    public void onEventMainThread(RefreshDataEvent event) {
        // A login changes the user id bound in the RECOM_FOLLOW_USER query. The loader is restarted so the
        // selection picks up the new id, and recommendations stay hidden until the next refresh
        // finishes.
        if(event.isLoginTrigger()){
            ((FollowArticleWitchCommentCursorAdapter) mAdapter).setCanShowRecomUser(false);
            getActivity().getSupportLoaderManager().restartLoader(AritcleLoaderId.RECOM_FOLLOW_USER, null, this);
        }

        // The base handler runs for every RefreshDataEvent, after the login-only reset above.
        super.onEventMainThread(event);
    }

    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.FOLLOW;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Only the RECOM_FOLLOW_USER id is built here. FOLLOW and any other id go to the base
        // class.
        if (id == AritcleLoaderId.RECOM_FOLLOW_USER) {
            // recommended users stored for the current login user
            Uri uri = ContentProvider.createUri(RecomFollowUser.class, null);
            // The user id is bound as a decimal string. A null projection returns all columns, and
            // a null sort order leaves the provider's default order.
            loader = new CursorLoader(getActivity(), uri, null, "login_user_id=?", new String[] {
                    Profile.getUserId(getActivity()) + ""
            }, null);
        } else {
            loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == AritcleLoaderId.RECOM_FOLLOW_USER) {
            List<RecomFollowUser> users = new ArrayList<RecomFollowUser>();
            // Rewinds to before the first row, so a cursor delivered again after being read is
            // still read from the start. An empty cursor gives the adapter an empty list.
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()){
                // Each row becomes a new RecomFollowUser filled from the current row. The cursor
                // is not closed here because the loader owns it.
                RecomFollowUser user = new RecomFollowUser();
                user.loadFromCursor(cursor);
                users.add(user);
            }
            ((FollowArticleWitchCommentCursorAdapter) mAdapter).setRecomFollowUser(users);
        }else{
            super.onLoadFinished(loader, cursor);
        }

    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return getSearchBuilder()
                .setType(10L)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // Local articles for the current user are stored under the key "follow_article" and
        // ordered by creation time.
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(mContext, Profile.getUserId(mContext), "follow_article");
    }
}
