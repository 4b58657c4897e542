/*
 * Shows one product from a protobuf SmpProduct in an order list: image, title, discounted price,
 * struck-through original price and count. Clicks on the card go to the base class, which acts on
 * the order set through setOrderArgs.
 */
package com.callarix.app.orders.goods.card.myorder;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * @Description 商品信息
 */

public class GoodsInfoCard extends MyOrderBaseCard {

    private SollanorMall.SmpProduct mGoods;

    public GoodsInfoCard(Context context, SollanorMall.SmpProduct goods) {
        super(context, R.layout.card_myorder_goods_info);
        mGoods = goods;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView agioPrice = (TextView) view.findViewById(R.id.agio_price);
        TextView originPrice = (TextView) view.findViewById(R.id.origin_price);
        // setFlags replaces every paint flag with strike-through alone, so anti-aliasing is
        // switched back on in the next line.
        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPrice.getPaint().setAntiAlias(true);
        TextView count = (TextView) view.findViewById(R.id.count);

        // The picture URL is converted and parsed again on every bind.
        String url = PublicUtil.convertUrl(mGoods.getPicUrl());
        image.setImageURI(Uri.parse(url));
        name.setText(mGoods.getTitle());
        agioPrice.setText(PriceUtil.convertPrice(mGoods.getAgioPrice()));
        originPrice.setText(PriceUtil.convertPrice(mGoods.getOriginalPrice()));
        // Renders as "x 2" for a count of 2.
        count.setText("x " + mGoods.getCount());
    }
}
