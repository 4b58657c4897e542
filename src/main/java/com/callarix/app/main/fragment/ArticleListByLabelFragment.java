/*
 * Shows the articles under one label. The label name and type come from the fragment arguments and
 * are read before the base class's onCreate runs. They then feed both the search filter sent for
 * the remote query and the key of the local cursor loader.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;
import com.callarix.prefs.UserPrefs;

public class ArticleListByLabelFragment extends BaseArticleListFragment{
	
	private String labelName;
	private int labelType;

	/**
	 * Puts the label into the arguments bundle rather than fields, so the values are still there
	 * when the system recreates the fragment.
	 */
	public static Fragment newInstance(String labelName, int labelType) {
		Bundle args = new Bundle();
		args.putString("labelName", labelName);
		args.putInt("labelType", labelType);
		Fragment fragment = new ArticleListByLabelFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticleListByLabelFragment.class.getSimpleName();
        labelName = getArguments().getString("labelName");
        labelType = getArguments().getInt("labelType", 1);
        // The fields are set before super.onCreate so they are in place before any of the base
        // class's setup runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLoaderId() {
        return 1000;
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        // A null label is sent as an empty string. The type collapses to a flag: type 2 gives 1,
        // and any other type, including the default 1, gives 0.
        return super.newSearchFilterBuilder()
                .a(8L)
                .a(labelName == null ? "" : labelName)
                .a(labelType == 2 ? 1 : 0).d();
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        return ArticleLoaders.createLoader(context, UserPrefs.getUserId(context), labelName);
    }
}
