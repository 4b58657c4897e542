/*
 * Card without behaviour of its own that only inflates the divider layout, so a separator can sit
 * among other cards.
 */
package com.callarix.app.restaurant.card;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class DividerCard extends Card {
    public DividerCard(Context context) {
        super(context, R.layout.card_cart_divider);
    }
}
