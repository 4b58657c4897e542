package com.callarix.app.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Pull-to-refresh grid of cards (rows come from a CardArrayAdapter).
 */
public class PullToRefreshCardGirdView extends PullToRefreshGridView {

    public PullToRefreshCardGirdView(Context context) {
        super(context);
    }

    public PullToRefreshCardGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
