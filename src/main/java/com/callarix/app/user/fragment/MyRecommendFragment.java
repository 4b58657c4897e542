/*
 * Lists the articles one user has posted, reading the user id and an isMaster flag from the
 * fragment arguments that newInstance builds. When isMaster is true, the list shows delete
 * buttons.
 */
package com.callarix.app.user.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;

/** 我发布的食谱 */
public class MyRecommendFragment extends BaseArticleListFragment {

    private static final String USERID = "userId";
    private static final String ISMASTER = "isMaster";
    private long mUserId;
    private boolean mIsMaster;

    public static MyRecommendFragment newInstance(long userId ,boolean isMaster) {
        MyRecommendFragment f = new MyRecommendFragment();

        Bundle args = new Bundle();
        args.putLong(USERID, userId);
        args.putBoolean(ISMASTER, isMaster);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read into the fields before super.onCreate runs, so they are already
        // set during the base class's creation.
        Bundle args = getArguments();
        mUserId = args.getLong(USERID);
        mIsMaster = args.getBoolean(ISMASTER);
        super.onCreate(savedInstanceState);
        if(mIsMaster){
            mAdapter.showDeleteBtn(true);
        }
        mAdapter.showEssent(true);

    }

    @Override
    protected int getLoaderId() {
        // Besides returning the loader id, this sets the inherited TAG as a side effect.
        TAG = MyRecommendFragment.class.getSimpleName();
        return AritcleLoaderId.MY_RECOM;
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        // The search filter limits results to the given user, with type 5.
        return super.getSearchBuilder()
                .setUserId(mUserId)
                .setType(5L)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // The local cursor is scoped to the signed-in user and to a key built from the viewed
        // user's id; for example, user 42 gives "post_article_42".
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(getActivity(), Profile.getUserId(getActivity()), "post_article_" + mUserId);
    }
}
