/*
 * Bottom bar for paying the remaining part of an order. Its pay button calls BeginPayCallback, and
 * its give-up button asks for confirmation before closing the screen. The pay button's enabled
 * state is stored by setEnablePayBtn() and applied again when the views are bound, so it may be
 * set at any time.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.callarix.R;
import com.callarix.app.orders.callback.BeginPayCallback;
import com.callarix.app.widget.dialog.DialogUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 类名称：PaySurplusBarCard
 * 类描述：当支付部分订单时，需要此界面
 */
public class PaySurplusBarCard extends Card implements View.OnClickListener {

    private final BeginPayCallback mBeginPayCallback;

    private Button buy_surplus_goods;
    
    /**
     * Starts false, so the pay button stays disabled until it is enabled explicitly.
     */
    private boolean enablePay;
    
    public PaySurplusBarCard(Context context, BeginPayCallback beginPayCallback) {
        super(context, R.layout.card_pay_surplus_bar);
        mBeginPayCallback = beginPayCallback;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        buy_surplus_goods = (Button) view.findViewById(R.id.buy_surplus_goods);
        Button give_up_to_buy = (Button) view.findViewById(R.id.give_up_to_buy);
        
        buy_surplus_goods.setOnClickListener(this);
        give_up_to_buy.setOnClickListener(this);
        
        setEnablePayBtn(enablePay);
    }

    @Override
    public void onClick(View v) {
        
        int id = v.getId();
        
        if(id == R.id.buy_surplus_goods){
            mBeginPayCallback.beginPay();
        } else if (id == R.id.give_up_to_buy) {
            // Only the right-hand confirm button gets a listener here. Confirming finishes the
            // hosting activity, which requires the card to be built with an Activity context.
            DialogUtil.showAlertDialog(mContext,
                    R.string.are_you_sure_to_give_up, R.string.cancel, R.string.confirm);
            DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

                @Override
                public void onClick() {
                    Activity activity = (Activity)mContext;
                    activity.finish();
                }
            });
        }
    }
    
    public void setEnablePayBtn(boolean enbale) {
        if(buy_surplus_goods != null) {
            buy_surplus_goods.setEnabled(enbale);
        }
        
        enablePay = enbale;
    }
}
