/*
 * Shows the order total and a pay button that forwards taps to a BeginPayCallback. The button's
 * enabled state can be set before or after the views exist: setEnablePayBtn() records it, and
 * setupInnerViewElements() reapplies the recorded value once the button is bound.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.orders.callback.BeginPayCallback;
import com.callarix.util.PriceUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 类名称：PayAllBarCard
 * 类描述：支付所有商品的支付条目界面
 */
public class PayAllBarCard extends Card implements View.OnClickListener {

    private final BeginPayCallback mBeginPayCallback;

    private Button pay_btn;
    
    /**
     * Passed to PriceUtil.convertPrice for display; fixed for the card's life.
     */
    private final int totalPrice;
    
    /**
     * Starts false, so the pay button is disabled until setEnablePayBtn(true) is called.
     */
    private boolean enablePay;
    
    public PayAllBarCard(Context context, BeginPayCallback beginPayCallback, int totalPrice) {
        super(context, R.layout.card_pay_all_bar);
        mBeginPayCallback = beginPayCallback;
        this.totalPrice = totalPrice;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView order_price = (TextView) view.findViewById(R.id.order_price);
        pay_btn = (Button) view.findViewById(R.id.pay_btn);
        
        order_price.setText(PriceUtil.convertPrice(totalPrice));
        
        pay_btn.setOnClickListener(this);
        
        setEnablePayBtn(enablePay);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pay_btn:
                mBeginPayCallback.beginPay();
                break;

        }
    }
    
    public void setEnablePayBtn(boolean enbale) {
        // Before binding, the button is null and only the flag is stored.
        if(pay_btn != null){
            pay_btn.setEnabled(enbale);
        }
        
        enablePay = enbale;
    }
}
