/*
 * Shows one undelivered item from an SmpGoods model in the undelivered-goods layout: picture,
 * title, discounted price, struck-through original price and quantity. The model is fixed at
 * construction, and the views are filled each time setupInnerViewElements runs.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.SmpGoods;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

public class UndeliveredGoodsCard extends Card {

    /**
     * Set once in the constructor. Each bind reads its fields afresh, so changes to the model show
     * on the next bind.
     */
    private final SmpGoods mSmpProduct;

    public UndeliveredGoodsCard(Context context, SmpGoods smpGoods) {
        super(context, R.layout.card_undelivered_goods);
        mSmpProduct = smpGoods;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        SimpleDraweeView goodsLogo = (SimpleDraweeView) view.findViewById(R.id.goods_logo);
        TextView goodsName = (TextView) view.findViewById(R.id.goods_name);
        TextView goodsAgioPrice = (TextView) view.findViewById(R.id.goods_discounted_price);
        TextView goodsOriginalPrice = (TextView) view.findViewById(R.id.goods_original_price);
        TextView goodsCount = (TextView) view.findViewById(R.id.goods_count);

        // An empty picture url skips the image load and clears the view's current image.
        if (!TextUtils.isEmpty(mSmpProduct.picUrl)) {
            goodsLogo.setImageURI(Uri.parse(PublicUtil.convertUrl(mSmpProduct.picUrl)));
        } else {
            goodsLogo.setImageURI((Uri) null);
        }
        goodsName.setText(mSmpProduct.title);
        goodsAgioPrice.setText(PriceUtil.convertPrice(mSmpProduct.agioPrice));
        goodsOriginalPrice.setText(PriceUtil.convertPrice(mSmpProduct.originalPrice));
        // setFlags replaces the whole paint flag set, so anti-aliasing is passed along with
        // strike-through to keep the text smoothed.
        goodsOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Quantity renders as "x 3" for a count of 3.
        goodsCount.setText("x " + mSmpProduct.count);
    }
}
