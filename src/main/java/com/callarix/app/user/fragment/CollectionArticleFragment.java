/*
 * Shows the articles collected by one user as a BaseArticleListFragment. The user id travels in
 * the arguments Bundle from newInstance to onCreate, and the overrides then use it to pick the
 * server search filter and the local cursor category.
 */
package com.callarix.app.user.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;

public class CollectionArticleFragment extends BaseArticleListFragment {
	
	private static final String USERID = "userId" ;
	
	private long mUserId ;
	
	public static CollectionArticleFragment newInstance(long userId) {
		CollectionArticleFragment f = new CollectionArticleFragment();
		Bundle args = new Bundle();
		args.putLong(USERID, userId) ;
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mUserId = getArguments().getLong(USERID) ;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLoaderId() {
		TAG = CollectionArticleFragment.class.getSimpleName() ;
		return AritcleLoaderId.MY_COLLECTION;
	}
	
	@Override
	protected SollanorProto.SearchFilter buildFilter() {
		return super.getSearchBuilder().setUserId(mUserId).setType(12L).build() ;
	}

	@Override
	protected Loader<Cursor> getCursorLoader() {
		// Rows are read under the signed-in user's id but grouped by the viewed user. For example,
		// user 7 gives the category collection_article_7.
		return ArticleUtils.getCursorLoaderOrderByCreatedTime(getActivity(), Profile.getUserId(getActivity()), "collection_article_" +  mUserId);
	}
	
}
