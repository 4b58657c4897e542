/*
 * Shows a merchant's portrait and name as a cart card, binding both when the card's inner layout
 * is set up.
 */
package com.callarix.app.orders.goods.card;

import android.app.Activity;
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
 * @Title: MerchantCard.java
 * @Description: 商户信息
 */
public class MerchantCard extends Card {

    /**
     * Source of the portrait and name, read again on every bind.
     */
    private MerchantSmp merchant;

    public MerchantCard(Activity context, MerchantSmp merchant) {
        super(context, R.layout.card_cart_merchant);
        this.merchant = merchant;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        SimpleDraweeView portraitView = (SimpleDraweeView) view.findViewById(R.id.portrait);
        TextView nameView = (TextView) view.findViewById(R.id.name);

        // The portrait is loaded only when the converted URL is non-empty; otherwise the view
        // keeps whatever image it already had.
        String imageUrl = PublicUtil.convertUrl(merchant.portrait);
        if (!TextUtils.isEmpty(imageUrl)) {
            portraitView.setImageURI(Uri.parse(imageUrl), portraitView);
        }
        nameView.setText(merchant.name);
    }
}
