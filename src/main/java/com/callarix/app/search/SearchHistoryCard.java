/*
 * Card for one stored search key: it shows the key in a vertically centered label and attaches the
 * listener set through setOnClickListener when the view is built. It shares its layout with the
 * clear-history card, which centers its label instead.
 */
package com.callarix.app.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class SearchHistoryCard extends Card {
    private String key;
    private View.OnClickListener listener;
    
    public SearchHistoryCard(Context context, String key) {
        super(context, R.layout.card_search_history);
        this.key = key;
    }
    
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView label = (TextView) view.findViewById(R.id.label);        
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(key);
        label.setOnClickListener(listener);        
    }
    
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
