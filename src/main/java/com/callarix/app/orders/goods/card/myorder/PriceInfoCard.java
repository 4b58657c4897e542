/*
 * Shows an order's total paid amount and freight as two HTML-styled labels. Both amounts are fixed
 * at construction and passed through PriceUtil.convertPrice on each bind.
 */
package com.callarix.app.orders.goods.card.myorder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PriceUtil;

/**
 * @Description 总价和运费信息
 */

public class PriceInfoCard extends MyOrderBaseCard {

    /**
     * The %s slot receives the converted price, and Html.fromHtml then renders it bold in black
     * after the plain label.
     */
    private static final String total_pay_format_label = "实付:<strong><font color='#000'>%s</font></strong>";
    private static final String total_freight_format_label = "运费:<strong><font color='#000'>%s</font></strong>";

    private int mTotalPay;
    private int mTotalFreight;

    public PriceInfoCard(Context context, int totalPay, int totalFreight) {
        super(context, R.layout.card_myorder_price_info);
        mTotalPay = totalPay;
        mTotalFreight = totalFreight;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView totalPay = (TextView) view.findViewById(R.id.total_pay);
        TextView totalFreight = (TextView) view.findViewById(R.id.total_freight);
        // String.format runs before Html.fromHtml, so the converted price text is parsed as HTML
        // along with the label.
        totalPay.setText(Html.fromHtml(String.format(total_pay_format_label, PriceUtil.convertPrice(mTotalPay))));
        totalFreight.setText(Html.fromHtml(String.format(total_freight_format_label, PriceUtil.convertPrice(mTotalFreight))));
    }
}
