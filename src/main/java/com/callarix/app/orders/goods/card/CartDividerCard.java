/*
 * Supplies a list card that inflates the divider layout and adds no data or click handling of its
 * own.
 */
package com.callarix.app.orders.goods.card;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * @Title: CartDividerCard.java
 * @Description: 分隔card
 */
public class CartDividerCard extends Card {

    public CartDividerCard(Context context) {
        super(context, R.layout.card_cart_divider);
    }
}
