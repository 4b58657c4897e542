/*
 * Shows a merchant order's goods total and freight on the unpaid-order layout, formatting both
 * with PriceUtil.convertPrice each time the view is set up.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.util.Log;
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
public class OrderNotPayGoodsPriceCard extends Card {
    private final SollanorMall.MerchantOrder mMerchantOrder;

    /**
     * The merchant order must be non-null. It is read on each setup and never replaced.
     */
    public OrderNotPayGoodsPriceCard(Context context, SollanorMall.MerchantOrder merchantOrder) {
        super(context, R.layout.card_order_notpay_goods_price);
        this.mMerchantOrder = merchantOrder;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView goods_total_price = (TextView) view.findViewById(R.id.goods_total_price);
        TextView carriage = (TextView) view.findViewById(R.id.carriage);
        goods_total_price.setText(PriceUtil.convertPrice(mMerchantOrder.getPrice()));
        // Each formatted value is also logged at warning level, so convertPrice runs twice for
        // each field on every setup.
        Log.w(TAG,"total = "+PriceUtil.convertPrice(mMerchantOrder.getPrice()));
        carriage.setText(PriceUtil.convertPrice(mMerchantOrder.getFreight()));
        Log.w(TAG,"Freight= "+PriceUtil.convertPrice(mMerchantOrder.getFreight()));
    }
}
