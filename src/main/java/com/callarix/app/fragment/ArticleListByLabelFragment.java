/*
 * Shows the articles that carry one label. newInstance puts the label into the arguments, and
 * onCreate reads it back along with the log tag and loader id. The label then feeds both the
 * server search filter and the local cursor loader, so both sources of the list agree.
 */
package com.callarix.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.callarix.api.ApiClient;
import com.callarix.config.AppConfig2;
import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;

/**
 *
 * <p/>Article list filtered by a label.
 */
public class ArticleListByLabelFragment extends BaseArticleListFragment {
    private String label;

    /**
     * New instance fragment.
     *
     * @param label the label
     * @return the fragment
     */
    public static Fragment newInstance(String label) {
        Bundle mArgs = new Bundle();
        mArgs.putString("label", label);

        Fragment fragment = new ArticleListByLabelFragment();
        fragment.setArguments(mArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tag = ArticleListByLabelFragment.class.getSimpleName();
        loaderId = 1000;
        // Throws if the fragment was not built through newInstance, because getArguments() is then
        // null.
        label = getArguments().getString("label");
        ApiClient.sendPageEvent(getActivity(), 7);
        // The subclass fields are assigned before the base onCreate runs, so the base lifecycle
        // already sees this fragment's tag and loader id.
        super.onCreate(savedInstanceState);
    }

    /**
     * Gets search filter.
     *
     * @return the search filter
     */
    @Override
    protected SollanorProto.SearchFilter getSearchFilter() {
        // Builds the base filter, which carries the device position, then adds this list's search
        // type and the label.
        return super.buildFilterBuilder().setSearchType(8L).setLabel(label).build();
    }

    @Override
    protected Loader<Cursor> createLoader() {
        return ArticleLoaders.createByLabel(appContext, AppConfig2.getUserId(appContext), label);
    }
}
