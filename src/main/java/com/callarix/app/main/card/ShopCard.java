/*
 * Shows a purchasable item for an article: a styled price, a food name and a buy button. The whole
 * shop layout is hidden when the article has no buyUrl. Tapping buy opens the link through an
 * external app scheme or in WebActivity, then records a report stat.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.report.ReportStatTool;

import it.gmariotti.cardslib.library.internal.Card;

public class ShopCard extends Card {

    private Article mArticle;
    public ShopCard(Context context, Article article) {
        super(context, R.layout.card_shop);
        mArticle = article ;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        RelativeLayout shopLayout = (RelativeLayout) view.findViewById(R.id.shop_layout);
        // Without buyUrl nothing inside the shop layout is bound, including the click listener.
        if (TextUtils.isEmpty(mArticle.buyUrl)) {
            shopLayout.setVisibility(View.GONE);
        } else {
            TextView nameView = (TextView) view.findViewById(R.id.goods_name);
            TextView priceView = (TextView) view.findViewById(R.id.price);

            // The price is formatted as a string into the price resource. The first three
            // characters get the name colour, and the rest gets the price colour and bold. This
            // needs the formatted text to be at least three characters long.
            SpannableString price = new SpannableString(mContext.getString(R.string.price, ""+mArticle.price));
            price.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.article_detail_restaurant_dianping_name)),
                    0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.article_detail_price_color_theme)),
                    3, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setSpan(new StyleSpan(Typeface.BOLD), 3, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(price);

            // The name comes from ArticleUtils.getEBuyFoodName and is hidden when empty, while the
            // price still shows.
            String foodName = ArticleUtils.getEBuyFoodName(mArticle);
            if(TextUtils.isEmpty(foodName)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(foodName);
            }

            TextView buyView = (TextView) view.findViewById(R.id.buy_view);
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "url:"+mArticle.buyUrl);
                    if (mArticle.buyUrl.startsWith("http://item.taobao.com")) {
                        // Try the Taobao app first, fall back to the in-app browser
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mArticle.buyUrl.replaceAll("http://", "taobao://")));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            startWebActivity();
                        }
                    } else {
                        startWebActivity();
                    }
                    ReportStatTool.getInstance(mContext).addReportStat(20);
                }
            });
        }
    }

    /**
     * getContext() is cast to Activity, so the card must be created with an Activity context.
     */
    private void startWebActivity() {
        WebActivity.launch((Activity) getContext(), mArticle.buyUrl, null);
    }
}
