/*
 * Shows a status title on the order-detail card. The text comes from setLabel, which must be
 * called before the view is set up to take effect.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class OrderDetailPayTitleCard extends Card {
    private String mLabel;
    public OrderDetailPayTitleCard(Context context) {
        super(context, R.layout.card_order_status_notpay_title);
    }

    public void setLabel( String label) {
        this.mLabel = label;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView label = (TextView) view.findViewById(R.id.label);
        // A null or empty label falls back to the order_status_notpay string resource.
        if (!TextUtils.isEmpty(mLabel)) {
            label.setText(mLabel);
        } else {
            label.setText(R.string.order_status_notpay);
        }


    }
}
