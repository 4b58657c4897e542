/*
 * Header card for the search start page: it fills a tag container with clickable hot keys from a
 * string array resource and shows or hides a history title. The title flag and the item listener
 * live in fields and are applied when the views are built, while showHistoryTitle also updates the
 * title at once if the view already exists.
 */
package com.callarix.app.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.widget.RestaurantEditTagContainer;

import it.gmariotti.cardslib.library.internal.Card;

public class SearchHeaderCard extends Card {
    private RestaurantEditTagContainer.OnItemClickListener itemListener;
    private View history_title;
    private boolean isShowHistoryTitle;
    
    public SearchHeaderCard(Context context) {
        super(context, R.layout.card_search_index_header);
    }
    
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        history_title = view.findViewById(R.id.history_title);
        if(isShowHistoryTitle) {
            history_title.setVisibility(View.VISIBLE);
        } else {
            history_title.setVisibility(View.GONE);
        }
        
        RestaurantEditTagContainer hotKeyContainer = (RestaurantEditTagContainer)view.findViewById(R.id.hotKeyContainer);
        hotKeyContainer.setItemClickable(true);
        hotKeyContainer.setOnItemClickListener(itemListener);        
        // Clearing first keeps the tags from doubling when the card is bound again.
        hotKeyContainer.removeAllViews();
        String[] hotKeys = getContext().getResources().getStringArray(R.array.search_hot_keys);
        for(String key : hotKeys) {
            hotKeyContainer.addTag(key, true);
        }
    }
    
    /**
     * Takes effect only at the next binding, since the listener is read in setupInnerViewElements.
     */
    public void setOnItemListener(RestaurantEditTagContainer.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
    
    /**
     * Before binding, history_title is null, so only the flag is stored and setupInnerViewElements
     * applies it later.
     */
    public void showHistoryTitle(boolean isShow) {
        this.isShowHistoryTitle = isShow;
        if(history_title != null) {        
            if(isShowHistoryTitle) {
                history_title.setVisibility(View.VISIBLE);
            } else {
                history_title.setVisibility(View.GONE);
            }
        }
    }
}
