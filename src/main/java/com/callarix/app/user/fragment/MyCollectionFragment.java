/*
 * Backs the list of articles a user has collected, built on BaseArticleListFragment. newInstance
 * stores the user id and a flag in the arguments Bundle, and onCreate reads both back before the
 * base class runs. The search filter and the cursor loader are both built from that user id.
 */
package com.callarix.app.user.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.b.c;
import com.callarix.pb.SollanorProto;

public class MyCollectionFragment extends BaseArticleListFragment {

    private long userId;
    private boolean isMaster;

    public static MyCollectionFragment newInstance(long userId, boolean isMaster) {
        MyCollectionFragment fragment = new MyCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putBoolean("isMaster", isMaster);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle b = getArguments();
        userId = b.getLong("userId");
        isMaster = b.getBoolean("isMaster");

        // Arguments are read before super.onCreate, so userId is already set if base-class setup
        // calls createSearchFilter or createLoader.
        super.onCreate(bundle);
    }

    @Override
    protected int getType() {
        tag = MyCollectionFragment.class.getSimpleName();
        return 1080;
    }

    @Override
    protected SollanorProto.SearchFilter createSearchFilter() {
        return k().c(userId).a(12L).d();
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // The loader key includes the user id, so each user gets a separate key: user 42 gives
        // "collection_article_42".
        return com.callarix.model.a.a(getActivity(), c.f(getActivity()), "collection_article_" + userId);
    }

}
