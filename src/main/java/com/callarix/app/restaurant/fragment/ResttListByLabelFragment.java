/*
 * One restaurant list filtered by a tag label, supplying the base list fragment with its category,
 * restaurant type, user id and loader id, all read from the arguments and profile in init.
 */
package com.callarix.app.restaurant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.callarix.config.Profile;

/**
 * 按照Label區分的餐廳列表
 */
public class ResttListByLabelFragment extends BaseResttListFragment {
    private int mloaderId = -1;
    private long loginUserId = -1;
    private String label;
    private int resttType;

    /**
     * The "position" value is stored as this page's loader number, not used as a pager index.
     */
    public static Fragment newInstance(int resttType, String label, int position) {
        Bundle args = new Bundle();
        args.putInt("resttType", resttType);
        args.putString("label", label);
        args.putInt("position", position);
        Fragment f = new ResttListByLabelFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void init() {
        TAG = ResttListByLabelFragment.class.getSimpleName();
        Bundle args = getArguments();
        resttType = args.getInt("resttType");
        label = args.getString("label");
        mloaderId = args.getInt("position");
        loginUserId = Profile.getUserId(mContext);
    }

    @Override
    protected String getCategory() {
        return label.replace("\"", "").replace("'", "");
    }

    @Override
    protected int getResttType() {
        return resttType;
    }

    @Override
    protected long getUserId() {
        return loginUserId;
    }

    @Override
    protected int getLoaderId() {
        // Unique per type and tab: the tab's number (its label's hash in the restaurant tab strip)
        // plus 100 per type, so position 3 with type 2 gives 203.
        return mloaderId + resttType * 100;
    }
}
