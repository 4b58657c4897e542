package com.callarix.app.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every row of a ListAdapter, for short lists inside a
 * scrolling screen. The rows are built again whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    private void fillRows() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
    }
}
