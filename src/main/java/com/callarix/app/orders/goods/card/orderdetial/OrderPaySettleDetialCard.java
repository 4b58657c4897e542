/*
 * Shows the settlement details of a paid order from one PayOrder: product price, coin deduction,
 * freight, total, pay order id, trading time, payment method and gift value. Every field is read
 * from the order held since construction each time the view is set up.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class OrderPaySettleDetialCard extends Card {
    private final SollanorMall.PayOrder mPayOrder;

    public OrderPaySettleDetialCard(Context context, SollanorMall.PayOrder payOrder) {
        super(context, R.layout.card_order_pay_settle_detial);
        this.mPayOrder = payOrder;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView good_price = (TextView) view.findViewById(R.id.good_price);
        TextView weibi_for_now = (TextView) view.findViewById(R.id.weibi_for_now);
        TextView carriage = (TextView) view.findViewById(R.id.carriage);
        TextView total = (TextView) view.findViewById(R.id.total);
        TextView pay_order_number = (TextView) view.findViewById(R.id.pay_order_number);
        TextView order_trading_time = (TextView) view.findViewById(R.id.order_trading_time);
        TextView order_trading_method = (TextView) view.findViewById(R.id.order_trading_method);
        TextView gift_for_now = (TextView) view.findViewById(R.id.gift_for_now);

        good_price.setText(PriceUtil.convertPrice(mPayOrder.getProductPrice()));
        // The coin count is first converted with weibiExchangeToRMB, then formatted by the
        // two-argument convertPrice with 0, and placed into the order_payinfo_weibi_cost string.
        weibi_for_now.setText(getContext().getString(R.string.order_payinfo_weibi_cost,
                PriceUtil.convertPrice(PriceUtil.weibiExchangeToRMB(mPayOrder.getVircoin()), 0)));
        carriage.setText(PriceUtil.convertPrice(mPayOrder.getFreight()));
        total.setText(PriceUtil.convertPrice(mPayOrder.getTotalPrice()));
        pay_order_number.setText(mPayOrder.getOrderId());
        // The trading time comes from the first child order, so the pay order needs at least one.
        // Its timestamp is taken as seconds and multiplied by 1000L in long arithmetic, giving the
        // milliseconds that getYMDHMSDate receives.
        order_trading_time.setText(PublicUtil.getYMDHMSDate(mPayOrder.getChildOrder(0).getTimeStamp() * 1000L));
        order_trading_method.setText(PriceUtil.getPayType(mPayOrder.getPayType()));

        // A positive gift value is passed unconverted into the coin-cost string; otherwise the
        // nothing string is shown.
        if (mPayOrder.getGiftval() > 0) {
            gift_for_now.setText(getContext().getString(R.string.order_payinfo_weibi_cost,
                    mPayOrder.getGiftval()));
        } else {
            gift_for_now.setText(getContext().getString(R.string.nothing));
        }
    }
}
