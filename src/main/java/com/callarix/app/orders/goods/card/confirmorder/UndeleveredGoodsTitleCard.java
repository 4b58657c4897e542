/*
 * Shows a card that only inflates the undelivered-goods title layout and adds no data binding or
 * click handling of its own.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class UndeleveredGoodsTitleCard extends Card {

    public UndeleveredGoodsTitleCard(Context context) {
        super(context, R.layout.card_undelivered_goods_title);
    }
}
