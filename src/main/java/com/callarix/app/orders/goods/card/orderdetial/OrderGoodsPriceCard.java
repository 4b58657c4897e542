/*
 * Shows one merchant order's goods total, freight and merchant order id on an order-detail card,
 * read from the order held since construction.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PriceUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 商品的详细价格（订单详情）
 */
public class OrderGoodsPriceCard extends Card {
    private final SollanorMall.MerchantOrder mMerchantOrder;

    /**
     * The merchant order must be non-null, since every setup reads from it.
     */
    public OrderGoodsPriceCard(Context context, SollanorMall.MerchantOrder merchantOrder) {
        super(context, R.layout.card_order_goods_price);
        this.mMerchantOrder = merchantOrder;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        TextView goods_total_price = (TextView) view.findViewById(R.id.goods_total_price);
        TextView carriage = (TextView) view.findViewById(R.id.carriage);
        TextView order_number = (TextView) view.findViewById(R.id.order_number);
        // Price and freight are formatted by PriceUtil.convertPrice, while the order id is shown
        // as returned, with no formatting.
        goods_total_price.setText(PriceUtil.convertPrice(mMerchantOrder.getPrice()));
        carriage.setText(PriceUtil.convertPrice(mMerchantOrder.getFreight()));
        order_number.setText(mMerchantOrder.getMOrderId());
    }
}
