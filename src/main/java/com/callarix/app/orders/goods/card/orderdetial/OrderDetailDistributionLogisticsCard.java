/*
 * Shows an order's courier logo, courier name and waybill number, and lets a long press on the
 * number copy it to the clipboard. setLogistics stores the data that setupInnerViewElements and
 * onLongClick later read, so it must be called before the view is set up for anything to appear.
 * The card itself is the long-click listener, and it is attached to the number view only while
 * logistics data is present.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 配送方式 关联快递信息
 */
public class OrderDetailDistributionLogisticsCard extends Card implements View.OnLongClickListener{
    /**
     * Both labels are filled by String.format, so an express number "A1" makes the number view
     * read "运单编号：A1".
     */
    private static final String LOGISTICS_NAME_LABEL = "%s（配送中）";
    private static final String LOGISTICS_NUMBER_LABEL = "运单编号：%s";
    private SollanorMall.LogisticsInfo logistics;
    public OrderDetailDistributionLogisticsCard(Context context) {
        super(context, R.layout.card_order_detail_logistics_info);
    }
    public void setLogistics(SollanorMall.LogisticsInfo logistics) {
        this.logistics = logistics;
    }
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        TextView number = (TextView) view.findViewById(R.id.number);
        TextView name = (TextView) view.findViewById(R.id.name);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        // With no logistics, the image, name and number views are left as they are, and only the
        // listener is removed so a long press copies nothing.
        if (logistics != null) {
            String url = PublicUtil.convertUrl(logistics.getExpressLogoUrl());
            if (!TextUtils.isEmpty(url)) {
                image.setImageURI(Uri.parse(url));
            }
            name.setText(String.format(LOGISTICS_NAME_LABEL, logistics.getExpressName()));
            number.setOnLongClickListener(this);
            number.setText(String.format(LOGISTICS_NUMBER_LABEL, logistics.getExpressNo()));
        } else {
            number.setOnLongClickListener(null);
        }
    }
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.number:
                if (logistics != null) {
                    ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the bare express number, not the formatted label shown in the view.
                    cmb.setPrimaryClip(ClipData.newPlainText("number", logistics.getExpressNo()));
                    PublicUtil.showToast(getContext(), "运单号已经复制到粘贴板");
                }
                break;

            default:
                break;
        }
        // Returning false leaves the long press unconsumed, so other handlers on the view still
        // receive it.
        return false;
    }
}
