/*
 * Card with one centered, clickable label showing fixed text. The click listener is kept in a
 * field and attached only when setupInnerViewElements builds the views, so setOnClickListener must
 * be called before binding to take effect.
 */
package com.callarix.app.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class SearchClearHistoryCard extends Card {
    private View.OnClickListener listener;
    
    public SearchClearHistoryCard(Context context) {
        super(context, R.layout.card_search_history);
    }
    
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView label = (TextView) view.findViewById(R.id.label);        
        label.setGravity(Gravity.CENTER);
        label.setText("清除历史记录");
        label.setOnClickListener(listener);
    }
    
    /**
     * Only stores the listener; a view already bound keeps whatever listener it had.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
