/*
 * Card with two links for an article's restaurant, plus its average spend. One link opens
 * RestaurantActivity with the restaurant's details. The other opens the article's dianpingUrl in
 * WebActivity. Which rows appear depends on restaurantArticleCount and on whether dianpingUrl is
 * set, and each tap records a report stat.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.main.RestaurantActivity;
import com.callarix.model.Article;
import com.callarix.report.ReportStatTool;

import it.gmariotti.cardslib.library.internal.Card;

public class RestaurantListCard extends Card {
    private Article mArticle;

    public RestaurantListCard(Context context, Article article) {
        super(context, R.layout.card_restaurant_list);
        mArticle = article;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        RelativeLayout restaurantLayout = (RelativeLayout) view.findViewById(R.id.look_restaurant_layout);
        RelativeLayout dianPingLayout = (RelativeLayout) view.findViewById(R.id.look_dianping_layout);
        View divider = view.findViewById(R.id.divider);
        // There are four cases. With fewer than 2 articles and no URL, everything including the
        // bottom padding is hidden and setup returns before anything is bound. With fewer than 2
        // and a URL, only the web row shows. With 2 or more and no URL, only the restaurant row
        // shows. With both, both rows and the divider show, so the divider appears only between
        // two visible rows.
        if (mArticle.restaurantArticleCount < 2) {
            if(TextUtils.isEmpty(mArticle.dianpingUrl)) {
                restaurantLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                dianPingLayout.setVisibility(View.GONE);
                view.findViewById(R.id.bottom_padding).setVisibility(View.GONE);
                return ;
            }
            restaurantLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(mArticle.dianpingUrl)) {
                dianPingLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
        TextView nameView = (TextView) view.findViewById(R.id.look_restaurant_txt);
        TextView dianPingView = (TextView) view.findViewById(R.id.look_dianping_txt);
        TextView avgExpenseView = (TextView) view.findViewById(R.id.avg_expense);

        // An average of exactly zero hides the view. The spans need the formatted string to be at
        // least three characters long. The first three characters get the name colour, and
        // everything from index 3 to the end gets the price colour and bold. A shorter string
        // would make setSpan throw.
        if (mArticle.restaurantAvgExpense == 0) {
            avgExpenseView.setVisibility(View.GONE);
        } else {
            SpannableString avgExpense = new SpannableString(mContext.getString(R.string.avg_expense, ""+mArticle.restaurantAvgExpense));

            avgExpense.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.article_detail_restaurant_dianping_name)),
                    0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            avgExpense.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.article_detail_price_color_theme)),
                    3, avgExpense.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            avgExpense.setSpan(new StyleSpan(Typeface.BOLD), 3, avgExpense.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            avgExpenseView.setText(avgExpense);
        }

        // Both rows show the restaurant name, so each label is set even when its row is hidden.
        nameView.setText(mArticle.restaurantName);
        dianPingView.setText(mArticle.restaurantName);

        restaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes id, name, URL, article count and address as extras.
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing RestaurantActivity in the task
                // and finishes activities above it, instead of stacking a new copy. Stat 10 is
                // recorded after the start.
                Intent intent = new Intent(mContext, RestaurantActivity.class);
                intent.putExtra("rest_id", mArticle.restaurantId);
                intent.putExtra("rest_name", mArticle.restaurantName);
                intent.putExtra("rest_url", mArticle.restaurantUrl);
                intent.putExtra("article_count", mArticle.restaurantArticleCount);
                intent.putExtra("rest_address", mArticle.restaurantAddress);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                ReportStatTool.getInstance(mContext).addReportStat(10);
            }
        });
        dianPingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is cast to Activity, so an Activity context is required. Stat 9 is
                // recorded after the launch.
                WebActivity.launch((Activity) mContext, mArticle.dianpingUrl, null);
                ReportStatTool.getInstance(mContext).addReportStat(9);
            }
        });
    }
}
