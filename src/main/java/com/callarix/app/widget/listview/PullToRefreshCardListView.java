package com.callarix.app.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list of cards: the refreshable view is a CardListView, which takes this view's
 * layout attributes (card_options among them).
 */
public class PullToRefreshCardListView extends PullToRefreshListView {

    public PullToRefreshCardListView(Context context) {
        super(context);
    }

    public PullToRefreshCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        CardListView listView = new CardListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }
}
