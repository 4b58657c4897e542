/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): the title bar of a
 * share page.
 */
package com.sollanor.sharesdk.framework;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

    private final TextView mTvTitle;

    public TitleLayout(Context context) {
        super(context);
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        addView(mTvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }
}
