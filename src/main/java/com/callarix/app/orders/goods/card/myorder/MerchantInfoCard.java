/*
 * Shows the merchant header of an order group: avatar, name and a status label chosen from the
 * status passed at construction. That status is held apart from the base class's order, so the
 * label does not follow later setOrderArgs calls. An optional divider flag adds top spacing, and
 * it takes effect from the next bind.
 */
package com.callarix.app.orders.goods.card.myorder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PublicUtil;

/**
 * @Description 店铺信息
 */

public class MerchantInfoCard extends MyOrderBaseCard {

    private SollanorMall.SmpMerchant mMerchant;
    private int mStatus;
    /**
     * Defaults to false, so there is no top padding unless setIsDivider(true) runs before the view
     * is bound.
     */
    private boolean mIsDivider;

    public MerchantInfoCard(Context context, SollanorMall.SmpMerchant merchant, int status) {
        super(context, R.layout.card_myorder_merchant_info);
        mMerchant = merchant;
        mStatus = status;
    }

    public void setIsDivider(boolean isDivider) {
        mIsDivider = isDivider;
    }

    /**
     * Maps statuses 1 to 7 and 20, with 7 and 20 sharing one label. Any other value returns null,
     * and setupInnerViewElements then hides the status view.
     */
    private String getOrderStatus(int status) {
        String orderStatus = null;
        switch (status) {
            case 1:
                orderStatus = "待付款";
                break;
            case 2:
                orderStatus = "已付款";
                break;
            case 3:
                orderStatus = "待发货";
                break;
            case 4:
                orderStatus = "配送中";
                break;
            case 5:
                orderStatus = "已完成";
                break;
            case 6:
                orderStatus = "已取消";
                break;
            case 7:
                orderStatus = "已失效";
                break;
            case 20:
                orderStatus = "已失效";
                break;
        }
        return orderStatus;

    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        View mainView = view.findViewById(R.id.mainView);
        // Adds 10 dp of top padding, converted to pixels for the current display, when the divider
        // flag is set, and 0 otherwise. setPadding also resets left, right and bottom padding to
        // 0, clearing anything left from an earlier bind.
        mainView.setPadding(0, mIsDivider ? PublicUtil.dip2px(getContext(), 10) : 0, 0, 0);
        SquareImageView head = (SquareImageView) view.findViewById(R.id.head);
        String url = PublicUtil.convertUrl(mMerchant.getHeaderPicUrl(), true);
        head.setImageURI(Uri.parse(url));
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(mMerchant.getName());
        TextView status = (TextView) view.findViewById(R.id.status);
        String statusLabel = getOrderStatus(mStatus);
        if (!TextUtils.isEmpty(statusLabel)) {
            status.setVisibility(View.VISIBLE);
            status.setText(statusLabel);
        } else {
            status.setVisibility(View.GONE);
        }
    }
}
