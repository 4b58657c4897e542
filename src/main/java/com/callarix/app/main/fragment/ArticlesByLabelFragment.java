/*
 * Article list for one label. The label name and type come from the arguments set in newInstance.
 * They become the keyword and article type of search type 8, and the name is also the key for the
 * locally stored rows.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;

public class ArticlesByLabelFragment extends BaseArticleListFragment {

    private String labelName;
    private int labelType;

    /**
     * Values go in the arguments Bundle so they survive fragment re-creation, and onCreate reads
     * them back from there.
     */
    public static Fragment newInstance(String labelName, int labelType) {

        Bundle args = new Bundle();
        args.putString("labelName", labelName);
        args.putInt("labelType", labelType);
        Fragment f = new ArticlesByLabelFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticlesByLabelFragment.class.getSimpleName();
        // Read before super.onCreate, so they are already set if base setup builds a filter or
        // loader. A missing type defaults to 1, which buildFilter maps to artype 0.
        labelName = getArguments().getString("labelName");
        labelType = getArguments().getInt("labelType", 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return super.getSearchBuilder()
                .setType(8L)
                .setKeyword(labelName == null ? "" : labelName)
                .setArtype(labelType == 2 ? 1 : 0) // label type 2 maps to article type 1, anything else to 0
                .build();
    }

    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.LABEL;
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // The label name, not a fixed table key, selects the local rows.
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(mContext, Profile.getUserId(mContext), labelName);
    }
}
