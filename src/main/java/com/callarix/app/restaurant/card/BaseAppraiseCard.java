/*
 * Card base that stores one auto-scroll listener; subclasses call it with themselves when they
 * want the host list to bring them into view.
 */
package com.callarix.app.restaurant.card;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;

public class BaseAppraiseCard extends Card {

    /**
     * Null until setOnAutoScrollListener is called, so callers must check before use.
     */
    protected OnAutoScrollListener mScrollListener;

    public BaseAppraiseCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void setOnAutoScrollListener(OnAutoScrollListener l) {
        mScrollListener = l;
    }

    public static interface OnAutoScrollListener {
        public void onAutoScroll(Card card);
    }
}
