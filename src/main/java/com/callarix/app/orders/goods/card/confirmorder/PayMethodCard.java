/*
 * Lets the user pick a payment method, Alipay or WeChat, with one checkbox per method kept in step
 * with the payMethod field. With showAll true, both rows are clickable and a tap moves the
 * selection. With showAll false, the row for the other method is hidden and taps are ignored, so
 * the method from the constructor stays fixed. getPayType() returns the current choice.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 类名称：PayMethodCard
 * 类描述：显示支付方式
 */
public class PayMethodCard extends Card implements View.OnClickListener {

    private CheckBox mAlipayCB;
    private CheckBox mWechatCB;
    private RelativeLayout mWechatRL;
    private RelativeLayout mAlipayRL;

    /**
     * This default is always replaced by the constructor's argument.
     */
    private SollanorMall.PAYTYPE payMethod = SollanorMall.PAYTYPE.E_PAYT_WEICHAT;

    private final boolean showAll;// true,显示所有支付方式，false，只显示订单需要的方式
    
    public PayMethodCard(Context context, SollanorMall.PAYTYPE payMethod, boolean showAll) {
        super(context, R.layout.card_pay_method);
        this.payMethod = payMethod;
        this.showAll = showAll;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        mAlipayRL = (RelativeLayout) view.findViewById(R.id.alipay_layout);
        mAlipayCB = (CheckBox) view.findViewById(R.id.alipay_checkbox);
        
        mWechatRL = (RelativeLayout) view.findViewById(R.id.wechat_layout);
        mWechatCB = (CheckBox) view.findViewById(R.id.wechat_checkbox);
        
        // The checkboxes ignore direct taps, so the selection changes only through the row click
        // handlers, which keep payMethod and both boxes consistent.
        mAlipayCB.setClickable(false);
        mWechatCB.setClickable(false);
        
        // Any method other than Alipay, WeChat included, shows WeChat as checked.
        if (payMethod == SollanorMall.PAYTYPE.E_PAYT_ALIPAY) {
            mAlipayCB.setChecked(true);
            mWechatCB.setChecked(false);
        } else {
            mAlipayCB.setChecked(false);
            mWechatCB.setChecked(true);
        }
        
        if(showAll) {
            
            mWechatRL.setOnClickListener(this);
            mAlipayRL.setOnClickListener(this);
        } else {
            // In single-method mode WeChat gets a different label text. A method that is neither
            // leaves both rows visible but without click handlers.
            if(payMethod == SollanorMall.PAYTYPE.E_PAYT_WEICHAT) {
                ((TextView)view.findViewById(R.id.wechat_text)).setText(R.string.wechat_pay_1);
                mAlipayRL.setVisibility(View.GONE);
            } else if(payMethod == SollanorMall.PAYTYPE.E_PAYT_ALIPAY){
                mWechatRL.setVisibility(View.GONE);
            }
        }
        

    }

    @Override
    public void onClick(View v) {
        if(showAll){
            // Tapping the row that is already selected leaves payMethod unchanged, and
            // setChecked() then redraws the same state.
            if (v.getId() == R.id.alipay_layout && payMethod != SollanorMall.PAYTYPE.E_PAYT_ALIPAY) {
                payMethod = SollanorMall.PAYTYPE.E_PAYT_ALIPAY;
            } else if (v.getId() == R.id.wechat_layout
                    && payMethod != SollanorMall.PAYTYPE.E_PAYT_WEICHAT) {
                payMethod = SollanorMall.PAYTYPE.E_PAYT_WEICHAT;
            }
            
            setChecked();
        }
    }

    public SollanorMall.PAYTYPE getPayType() {
        return payMethod;
    }

    /**
     * Reads both checkboxes, so the views must be bound before it is called.
     */
    public void setChecked() {
        mAlipayCB.setChecked(payMethod == SollanorMall.PAYTYPE.E_PAYT_ALIPAY);
        mWechatCB.setChecked(payMethod == SollanorMall.PAYTYPE.E_PAYT_WEICHAT);
    }
}
