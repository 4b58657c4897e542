/*
 * Shows a merchant's portrait image and name on an order-detail card, reading both from the
 * merchant held since construction whenever the view is set up.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.MerchantSmp;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 商家头像和名称
 */
public class MerchantClassifyCard extends Card {
    private final MerchantSmp merchant;

    /**
     * The merchant must be non-null, since every setup reads its portrait and name fields.
     */
    public MerchantClassifyCard(Context context,  MerchantSmp merchant) {
        super(context, R.layout.card_merchant_classify);
        this.merchant = merchant;
    }
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        SimpleDraweeView portraitView= (SimpleDraweeView)view.findViewById(R.id.portrait);
        TextView nameView= (TextView)view.findViewById(R.id.name);
        // The portrait path goes through convertUrl first, and only a non-empty result is loaded;
        // otherwise the drawee keeps whatever image it already had.
        String url =  PublicUtil.convertUrl(merchant.portrait);
        if (!TextUtils.isEmpty(url)) {
            portraitView.setImageURI(Uri.parse(url));
        }
        nameView.setText(merchant.name);
    }
}
