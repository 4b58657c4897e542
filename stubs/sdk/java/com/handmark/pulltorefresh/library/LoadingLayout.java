// Stand-in for the pull-to-refresh library's header/footer views (the fork is not served on Maven Central): written from the app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Header (pull from start) or footer (pull from end) indicator, built in code: a spinner and a label. */
final class LoadingLayout extends LinearLayout {

    private final boolean mFooter;
    private final ProgressBar mProgress;
    private final TextView mLabel;

    LoadingLayout(Context context, boolean footer) {
        super(context);
        mFooter = footer;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.DKGRAY);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = size(8);
        addView(mLabel, params);
        reset();
    }

    /** Height of the indicator in pixels. */
    int getContentSize() {
        return size(60);
    }

    void reset() {
        mProgress.setVisibility(View.GONE);
        mLabel.setText(mFooter ? "上拉加载更多" : "下拉刷新");
    }

    void pulled(boolean pastThreshold) {
        mProgress.setVisibility(View.GONE);
        if (pastThreshold) {
            mLabel.setText(mFooter ? "松开加载更多" : "松开刷新");
        } else {
            mLabel.setText(mFooter ? "上拉加载更多" : "下拉刷新");
        }
    }

    void refreshing() {
        mProgress.setVisibility(View.VISIBLE);
        mLabel.setText(mFooter ? "正在加载..." : "正在刷新...");
    }

    void noMoreData() {
        mProgress.setVisibility(View.GONE);
        mLabel.setText("没有更多了");
    }

    private int size(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
