/*
 * Displays the server-settled figures for an order: goods price, freight, total, virtual coin cost
 * and the applied gift. All of them come from a SettleAccounts object fixed at construction.
 * Tapping the gift row opens the gift list with the current gift id, and tapping elsewhere on the
 * card hides the soft keyboard.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.MyGiftActivity;
import com.callarix.model.shop.SettleAccounts;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PriceUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 类名称：PaySettleCard
 * 类描述：显示从服务端核算好的价格等信息
 */
public class PaySettleCard extends Card implements View.OnClickListener {

    private final SettleAccounts mSettleAccount;

    public PaySettleCard(Context context, SettleAccounts settleData) {
        super(context, R.layout.card_pay_settle_info);
        mSettleAccount = settleData;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView good_price = (TextView) view.findViewById(R.id.good_price);
        TextView weibi_for_now = (TextView) view.findViewById(R.id.weibi_for_now);
        TextView carriage = (TextView) view.findViewById(R.id.carriage);
        TextView total = (TextView) view.findViewById(R.id.total);
        TextView gift_for_now = (TextView) view.findViewById(R.id.gift_for_now);

        // Prices go through PriceUtil.convertPrice. The coin amount uses the variant without a
        // unit and is placed into a format string.
        good_price.setText(PriceUtil.convertPrice(mSettleAccount.productPrice));
        carriage.setText(PriceUtil.convertPrice(mSettleAccount.fregiht));
        total.setText(PriceUtil.convertPrice(mSettleAccount.totalPrice));
        weibi_for_now.setText(getContext().getString(
                R.string.order_payinfo_weibi_cost,
                PriceUtil.convertPriceWithoutUnit(mSettleAccount.vircoin)));

        // A giftId of -1 means no gift is applied, and the row then shows the "nothing" string
        // instead of a value.
        if (mSettleAccount.giftId != -1) {
            gift_for_now.setText(getContext().getString(
                    R.string.order_payinfo_weibi_cost,
                    mSettleAccount.giftval));
        } else {
            gift_for_now.setText(getContext().getString(R.string.nothing));
        }

        view.findViewById(R.id.gift_ll).setOnClickListener(this);
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideInputMethod(getContext(), v);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.gift_ll) {
            // The card must be built with an Activity context for this cast. The current giftId,
            // which may be -1, is passed along.
            MyGiftActivity.launch((Activity) getContext(), 10002, mSettleAccount.giftId, true);
        }
    }

    /**
     * Returns -1 when no gift is applied, matching the check used during setup.
     */
    public long getGiftId(){
        return mSettleAccount.giftId;
    }
}
