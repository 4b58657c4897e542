/*
 * Shows a button card in the order list whose label and click action follow the order's status. It
 * marks itself as button-driven, so the base action handler takes the button path for a status-4
 * child order.
 */
package com.callarix.app.orders.goods.card.myorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.callarix.R;
import com.callarix.app.orders.OnActionClickListener;

/**
 * @Description 入口button
 */

public class EntryBtnCard extends MyOrderBaseCard {


    public EntryBtnCard(Context context,OnActionClickListener listener) {
        super(context, R.layout.card_myorder_entry_layout);
        setOnActionListener(listener);
        setIsCardByBtn();
    }

    /**
     * Statuses 2 and 3 share one label. Any status outside 1 to 5 returns null, which leaves the
     * button without text.
     */
    private String getOrderStatus(int status) {
        String orderStatus = null;
        switch (status) {
            case 1:
                orderStatus = "去结算";
                break;
            case 2:
                orderStatus = "查看订单";
                break;
            case 3:
                orderStatus = "查看订单";
                break;
            case 4:
                orderStatus = "确认收货";
                break;
            case 5:
                orderStatus = "订单评价";
                break;
        }
        return orderStatus;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        Button btn = (Button) view.findViewById(R.id.btn);
        if (mOrder != null) {
            int status = mOrder.getStatus();
            // Index -1, the default, uses the parent order's status; any other index uses the
            // status of that child order.
            if (childIndex != -1) {
                status = mOrder.getChildOrder(childIndex).getStatus();
            }
            btn.setText(getOrderStatus(status));
            btn.setOnClickListener(this);
        }
    }

    /**
     * The button calls handleAction directly, without the status-20 check that the base onClick
     * applies.
     */
    @Override
    public void onClick(View v) {
        handleAction();
    }
}
