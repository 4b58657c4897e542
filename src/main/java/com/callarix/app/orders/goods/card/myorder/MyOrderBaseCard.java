/*
 * Serves as the shared base for order-list cards. It holds the order, an optional child-order
 * index and an action listener, and turns clicks into listener callbacks chosen by status.
 * setOrderArgs must run before a click for any action to fire, since a null order does nothing.
 * Subclasses call super.setupInnerViewElements so that the whole card view becomes clickable.
 */
package com.callarix.app.orders.goods.card.myorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.app.orders.OnActionClickListener;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * @Description 基类
 */

public class MyOrderBaseCard extends Card implements View.OnClickListener {

    protected SollanorMall.PayOrder mOrder;
    /**
     * -1 means no child order is selected. handleAction needs a real index whenever the parent
     * status is not 1.
     */
    protected int childIndex = -1;
    private OnActionClickListener mActionListener;
    /**
     * Set only by setIsCardByBtn and never cleared. It changes only which callback a status-4
     * child order triggers.
     */
    private boolean cardByBtn;

    public MyOrderBaseCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void setOrderArgs(SollanorMall.PayOrder order, int index) {
        mOrder = order;
        childIndex = index;
    }

    public void setOnActionListener(OnActionClickListener listener) {
        mActionListener = listener;
    }

    public void setIsCardByBtn(){
        cardByBtn = true;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Status 20 on the parent order blocks card clicks; subclasses that call handleAction
        // directly skip this check.
        if (mOrder != null && mOrder.getStatus() != 20) {
            handleAction();
        }
    }

    /**
     * Parent status 1 calls onCheckOrder with the whole order. Otherwise the child order at
     * childIndex decides: 2 or 3 calls onForPayed, 4 calls onDistributionHandle or
     * onForDistribution depending on cardByBtn, 5 calls onForComment, and any other status does
     * nothing. A null listener drops every callback.
     */
    protected void handleAction() {
        if (mOrder != null) {
            if (mOrder.getStatus() == 1) {
                if (mActionListener != null) {
                    mActionListener.onCheckOrder(mOrder);
                }
            } else {
                SollanorMall.MerchantOrder childorder = mOrder.getChildOrder(childIndex);
                if (childorder.getStatus() == 2 || childorder.getStatus() == 3) {
                    if (mActionListener != null) {
                        // Builds a new address from the parent's address fields and a new payment
                        // from the child's order id and getVircoin value on every click.
                        ConsigneesAddress address = new ConsigneesAddress(mOrder.getSaddr(), mOrder.getAddressee(), mOrder.getAddresseeTelephone());
                        PaymentInfo payment = new PaymentInfo(childorder, mOrder.getPayType(), childorder.getMOrderId(),childorder.getVircoin());
                        mActionListener.onForPayed(childorder, address, payment);
                    }
                } else {
                    if (childorder.getStatus() == 4) {
                        if (mActionListener != null) {
                            ConsigneesAddress address = new ConsigneesAddress(mOrder.getSaddr(), mOrder.getAddressee(), mOrder.getAddresseeTelephone());
                            PaymentInfo payment = new PaymentInfo(childorder, mOrder.getPayType(), childorder.getMOrderId(),childorder.getVircoin());
                            if (cardByBtn){
                                mActionListener.onDistributionHandle(childorder.getMOrderId());
                            }else{
                                mActionListener.onForDistribution(childorder, address, payment);
                            }
                        }
                    } else {
                        if (childorder.getStatus() == 5) {
                            if (mActionListener != null) {
                                mActionListener.onForComment(childorder.getMOrderId());
                            }
                        }
                    }
                }
            }
        }
    }
}
