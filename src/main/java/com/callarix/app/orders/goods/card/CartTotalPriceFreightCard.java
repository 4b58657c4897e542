/*
 * Shows a cart total and a freight amount in one card, passing both ints through
 * PriceUtil.convertPrice when the layout is bound.
 */
package com.callarix.app.orders.goods.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PriceUtil;

import it.gmariotti.cardslib.library.internal.Card;

/***
 * 合计价格
 */
public class CartTotalPriceFreightCard extends Card {

    /**
     * Both amounts are fixed at construction, so changing them means building a new card.
     */
    private int totalPrice;
    private int freight;

    public CartTotalPriceFreightCard(Context context, int totalPrice, int freight) {
        super(context, R.layout.card_cart_price_freight);

        this.totalPrice = totalPrice;
        this.freight = freight;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // The super call comes first so the base card sets up its inner layout before the views
        // are looked up.
        super.setupInnerViewElements(parent, view);
        TextView totalPriceView = (TextView) view.findViewById(R.id.total_price);
        TextView freightView = (TextView) view.findViewById(R.id.freight);
        totalPriceView.setText(PriceUtil.convertPrice(totalPrice));
        freightView.setText(PriceUtil.convertPrice(freight));
    }
}
