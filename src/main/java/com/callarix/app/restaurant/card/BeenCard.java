/*
 * Card with a single clickable button; the card does no work itself and forwards clicks on that
 * button to the host screen when the card's context is a RestaurantDetailActivity.
 */
package com.callarix.app.restaurant.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.restaurant.RestaurantDetailActivity;

import it.gmariotti.cardslib.library.internal.Card;

public class BeenCard extends Card implements View.OnClickListener {

    private View line;

    public BeenCard(Context context) {
        super(context, R.layout.card_restaurant_been);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent,view);
        line = view.findViewById(R.id.line);
        mBeenTv = (TextView) view.findViewById(R.id.beenBtn);
        mBeenTv.setOnClickListener(this);
    }

    private TextView mBeenTv;

    @Override
    public void onClick(View v) {
        // In any other context the click is dropped without effect, so the button only does
        // something inside the restaurant detail screen.
        if (v == mBeenTv && getContext() instanceof RestaurantDetailActivity) {
            RestaurantDetailActivity ordinaryActivity = (RestaurantDetailActivity) getContext();
            ordinaryActivity.onClick(mBeenTv);
        }
    }

}
