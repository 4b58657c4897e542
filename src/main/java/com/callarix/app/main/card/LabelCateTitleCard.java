/*
 * Card that shows one category name as a title, passed in at construction and written to the
 * layout's text view each time inner views are set up.
 */
package com.callarix.app.main.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class LabelCateTitleCard extends Card {

    private String mCateName;
    public LabelCateTitleCard(Context context, String cateName) {
        super(context, R.layout.card_label_cate_title);
        mCateName = cateName ;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        // The view is looked up on every setup, so the name goes to whichever view the card is
        // bound to at that time.
        TextView cateTv = (TextView) view.findViewById(R.id.cate_name);
        cateTv.setText(mCateName);
    }
}
