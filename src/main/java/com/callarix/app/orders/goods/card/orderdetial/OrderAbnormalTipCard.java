/*
 * A card that only inflates the abnormal-order tip layout; it binds no data and keeps no state.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 订单异常提示卡片
 */
public class OrderAbnormalTipCard extends Card {
    public OrderAbnormalTipCard(Context context) {
        super(context, R.layout.card_order_abnormal_tip);
    }
}
