/*
 * Fills an order-detail goods row from one product: picture, title, discounted and original
 * prices, and quantity, all read from the product held since construction.
 */
package com.callarix.app.orders.goods.card.orderdetial;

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

/**
 * 商品信息（订单详情）
 */
public class OrderGoodsCard extends Card {
    private final SmpGoods mSmpProduct;

    public OrderGoodsCard(Context context, SmpGoods smpGoods) {
        super(context, R.layout.card_order_detial_goods);
        this.mSmpProduct = smpGoods;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        SimpleDraweeView goodsLogo = (SimpleDraweeView) view.findViewById(R.id.goods_logo);
        TextView goodsName = (TextView) view.findViewById(R.id.goods_name);
        TextView goodsAgioPrice = (TextView) view.findViewById(R.id.goods_discounted_price);
        TextView goodsOriginalPrice = (TextView) view.findViewById(R.id.goods_original_price);
        TextView goodsCount = (TextView) view.findViewById(R.id.goods_count);

        // The emptiness check is on the raw picUrl, before convertUrl, so the converted URL itself
        // is not checked.
        if (!TextUtils.isEmpty(mSmpProduct.picUrl)) {
            goodsLogo.setImageURI(Uri.parse(PublicUtil.convertUrl(mSmpProduct.picUrl)));
        } else {
            // The cast selects the Uri overload of setImageURI, and passing null clears any image
            // the view already holds.
            goodsLogo.setImageURI((Uri) null);
        }

        //商品名称
        goodsName.setText(mSmpProduct.title);
        //商品促销价
        goodsAgioPrice.setText(PriceUtil.convertPrice(mSmpProduct.agioPrice));
        //商品原价
        goodsOriginalPrice.setText(PriceUtil.convertPrice(mSmpProduct.originalPrice));
        // setFlags replaces every paint flag with these two, striking through the original price
        // while keeping anti-aliasing.
        goodsOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // A count of 10 is shown as "x 10".
        goodsCount.setText("x "+mSmpProduct.count);
    }
}
