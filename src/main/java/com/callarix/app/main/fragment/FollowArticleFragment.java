/*
 * Lists articles from followed users, with a block of recommended users to follow. The base
 * class's article cursor uses id 1060, and a second cursor with id 1090 reads recommended users
 * for the logged-in user from the local content provider. onCreateLoader and onLoadFinished route
 * by id, handing the 1090 rows to the FollowArticleAdapter. A network request for recommendations
 * is sent on creation, on pull-down and on a login state change, and a follow-status event asks
 * the adapter to refresh the block.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.adapter.ArticleAdapter;
import com.callarix.app.main.adapter.BaseCursorAdapter;
import com.callarix.app.main.adapter.FollowArticleAdapter;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.ArticleLoaders;
import com.callarix.model.RecomFollowUser;
import com.callarix.net.request.follow.GetRecomFollowUserRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.prefs.UserPrefs;
import com.callarix.stat.StatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的用户的博客页
 */
public class FollowArticleFragment extends BaseArticleListFragment {

    @Override
    protected BaseCursorAdapter createListAdapter() {
        return createAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = FollowArticleFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // The recommendation request is sent right after base setup; nothing here waits on its
        // response.
        fetchFollowUsers();
        getActivity().getSupportLoaderManager().a(1090, null, this);
        StatManager.getInstance(getActivity()).recordPage(23);
    }


    /**
     * Only logged-in users trigger the request. For a guest nothing is sent, and the recommended
     * block shows whatever the 1090 query returns.
     */
    private void fetchFollowUsers() {
        if (UserPrefs.isLogin(getActivity())) {
            GetRecomFollowUserRequest getRecomFollowUser = new GetRecomFollowUserRequest(getActivity());
            SollaNorApplication.getRequestQueue().add(getRecomFollowUser);
        }
    }

    @Override
    protected boolean needsInitialRefresh() {
        return false;
    }

    @Override
    protected int getLoaderId() {
        return 1060;
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        return newSearchFilterBuilder()
                .a(10L)
                .d();
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        return ArticleLoaders.createLoader(context, UserPrefs.getUserId(context), "follow_article");
    }

    @Override
    protected void onPullDownRefresh() {
        // 下拉刷新
        pullListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                fetchFollowUsers();
            }

        }, 100);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Id 1090 queries the RecomFollowUser table where login_user_id equals the current user's
        // id, turned into a string for the selection argument. Every other id goes to the base
        // class's article loader.
        if (id == 1090) {
            loader = new CursorLoader(getActivity(), ContentProvider
                    .createUri(RecomFollowUser.class, null), null, "login_user_id=?", new String[]{"" + UserPrefs.getUserId(getActivity())}, null);
        } else {
            loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 1090) {
            List<RecomFollowUser> users = new ArrayList<RecomFollowUser>();
            RecomFollowUser tempFollowUser = null;
            // Rewinds first, because a cursor delivered again may already sit past its last row
            // from an earlier pass.
            cursor.moveToPosition(-1);
            // Each row becomes a new RecomFollowUser. An empty cursor gives an empty list, which
            // is still handed to the adapter.
            while (cursor.moveToNext()) {
                tempFollowUser = new RecomFollowUser();
                tempFollowUser.loadFromCursor(cursor);
                users.add(tempFollowUser);
            }
            ((FollowArticleAdapter) adapter).setRecomFollowUsers(users);
        } else {
            super.onLoadFinished(loader, cursor);
        }
    }

    protected ArticleAdapter createAdapter() {
        return new FollowArticleAdapter(getActivity());
    }

    public void onEventMainThread(FollowStatusChangeEvent event) {
        ((FollowArticleAdapter) adapter).refreshRecomFollow();
    }

    @Override
    public void onEventMainThread(RefreshDataEvent event) {
        // On a login-triggered refresh, the recommended block is marked not shown and the 1090
        // query is requested again for the new user. Only then does the base class handle the
        // event.
        if (event.isLoginTrigger()) {
            ((FollowArticleAdapter) adapter).setRecomFollowShown(false);
            getActivity().getSupportLoaderManager().a(1090, null, this);
        }
        super.onEventMainThread(event);
    }

    @Override
    protected void onLoginStateChanged() {
        super.onLoginStateChanged();
        fetchFollowUsers();
    }

}
