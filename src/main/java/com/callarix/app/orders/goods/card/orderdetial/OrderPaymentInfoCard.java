/*
 * Fills the same paid-order settlement layout as the PayOrder-based card, but from a PaymentInfo
 * model. It shows price, coin deduction, gift value, freight, total, pay order id, trading time
 * and payment method, all read on every view setup.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class OrderPaymentInfoCard extends Card{
    private PaymentInfo mPayInfo;
    public OrderPaymentInfoCard(Context context, PaymentInfo payInfo) {
        super(context, R.layout.card_order_pay_settle_detial);
        mPayInfo = payInfo;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView good_price = (TextView) view.findViewById(R.id.good_price);
        TextView weibi_for_now = (TextView) view.findViewById(R.id.weibi_for_now);
        TextView gift_for_now = (TextView) view.findViewById(R.id.gift_for_now);
        TextView carriage = (TextView) view.findViewById(R.id.carriage);
        TextView total = (TextView) view.findViewById(R.id.total);
        TextView pay_order_number = (TextView) view.findViewById(R.id.pay_order_number);
        TextView order_trading_time = (TextView) view.findViewById(R.id.order_trading_time);
        TextView order_trading_method = (TextView) view.findViewById(R.id.order_trading_method);

        good_price.setText(PriceUtil.convertPrice(mPayInfo.price));
        // The coin deduction and a positive gift value are both converted with weibiExchangeToRMB
        // and formatted with convertPrice(…, 0) before going into the coin-cost string. A gift
        // value of zero or less shows the nothing string instead.
        weibi_for_now.setText(getContext().getString(R.string.order_payinfo_weibi_cost,
                PriceUtil.convertPrice(PriceUtil.weibiExchangeToRMB(mPayInfo.weibi), 0)));
        if (mPayInfo.giftVal > 0) {
            gift_for_now.setText(getContext().getString(R.string.order_payinfo_weibi_cost,
                    PriceUtil.convertPrice(PriceUtil.weibiExchangeToRMB(mPayInfo.giftVal), 0)));
        } else {
            gift_for_now.setText(getContext().getString(R.string.nothing));
        }
        carriage.setText(PriceUtil.convertPrice(mPayInfo.freight));
        total.setText(PriceUtil.convertPrice(mPayInfo.sumPrice));
        pay_order_number.setText(mPayInfo.payOrderId);
        // The timestamp is read as seconds. Multiplying by 1000L makes the product long, so
        // 3,000,000 seconds gives 3,000,000,000 ms, which would exceed Integer.MAX_VALUE in int
        // arithmetic.
        order_trading_time.setText(PublicUtil.getYMDHMSDate(
                mPayInfo.timestamp * 1000L));
        order_trading_method.setText(PriceUtil.getPayType(mPayInfo.payType));

    }

}
