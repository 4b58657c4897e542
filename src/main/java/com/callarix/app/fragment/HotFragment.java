/*
 * Shows the hot-article list through BaseArticleListFragment, using loader id 1010, a search
 * filter of type 3 and a hot-article cursor loader for the current user, and reports page 5 when
 * created.
 */
package com.callarix.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.api.ApiClient;
import com.callarix.config.AppConfig2;
import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;

public class HotFragment extends BaseArticleListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// tag and loaderId are assigned before super.onCreate runs.
		tag = HotFragment.class.getSimpleName();
		loaderId = 1010;
		super.onCreate(savedInstanceState);
		ApiClient.reportPage(appContext, 5);
	}


	@Override
	protected SollanorProto.SearchFilter getSearchFilter() {
		// The shared filter builder is narrowed to type 3.
		return super.buildFilterBuilder().setType(3L).build();
	}
	@Override
	protected Loader<Cursor> createLoader() {
		Loader<Cursor> cursorLoader = ArticleLoaders.createHotLoader(appContext,
				AppConfig2.getUserId(appContext),"hot_article");
		return cursorLoader;
	}
}
