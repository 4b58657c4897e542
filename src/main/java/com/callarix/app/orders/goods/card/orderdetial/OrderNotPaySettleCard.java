/*
 * Shows the settlement of an unpaid order: goods amount, freight, total, the currency value of the
 * virtual coins used, and a gift value. setPrices stores these amounts and must run before the
 * view is set up. setupInnerViewElements only formats what was stored, so every value stays at
 * zero until then.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PriceUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 订单详情中结算信息
 * 商品金额、运费、实收金额、微币抵扣、赠送
 */
public class OrderNotPaySettleCard extends Card {
    private int mGoodsPrice;
    private int mFreight;
    private int mOrderTotalPrice;
    private int weibicost;
    private int giftVal;

    public OrderNotPaySettleCard(Context context) {
        super(context, R.layout.card_order_notpay_settlement);
    }

    public void setPrices(int totalPrice, int goodsPrice, int freight, int weibicount, int giftVal) {
        this.mOrderTotalPrice = totalPrice;
        this.mGoodsPrice = goodsPrice;
        this.mFreight = freight;
        // The coin count is converted to currency here, once, so the stored field already holds
        // the converted amount that setup formats.
        this.weibicost = PriceUtil.weibiExchangeToRMB(weibicount);
        this.giftVal = giftVal;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        TextView goods_price = (TextView) view.findViewById(R.id.goods_price);
        TextView freight = (TextView) view.findViewById(R.id.freight);
        TextView total = (TextView) view.findViewById(R.id.total);
        TextView weibi_for_now = (TextView) view.findViewById(R.id.weibi_for_now);
        TextView gift_for_now = (TextView) view.findViewById(R.id.gift_for_now);

        goods_price.setText(PriceUtil.convertPrice(mGoodsPrice));
        freight.setText(PriceUtil.convertPrice(mFreight));
        total.setText(PriceUtil.convertPrice(mOrderTotalPrice));

        weibi_for_now.setText(getContext().getString(R.string.order_payinfo_weibi_cost,
                PriceUtil.convertPrice(weibicost, 0)));

        // Only a positive gift value is shown, and it is passed unconverted into the same format
        // string as the coin cost. Zero or negative values show the nothing string instead.
        if (giftVal > 0) {
            gift_for_now.setText(getContext().getString(R.string.order_payinfo_weibi_cost,
                            giftVal));
        } else {
            gift_for_now.setText(getContext().getString(R.string.nothing));
        }
    }
}
