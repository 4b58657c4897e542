/*
 * Card summarising an article's restaurant: logo, name, rating, average spend and a one-line
 * description. The card registers itself as its own click listener during setup. A tap opens the
 * restaurant detail screen for the article's restaurantId.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.model.Article;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

public class RestaurantInfoCard extends Card implements Card.OnCardClickListener {

    /**
     * The view fields are filled on each setup and used only within that setup.
     */
    private final Article mArticle;
    private SimpleDraweeView resttLogo;
    private TextView resttPicCount;
    private TextView resttName;
    private RatingBar resttRating;
    private TextView resttAvgExpense;
    private TextView resttLocation;

    public RestaurantInfoCard(Context context, Article article) {
        super(context, R.layout.card_restaurant_info_for_article_detial);
        mArticle = article;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        resttLogo = (SimpleDraweeView) view.findViewById(R.id.restt_logo);
        resttPicCount = (TextView) view.findViewById(R.id.restt_pic_count);
        resttName = (TextView) view.findViewById(R.id.restt_name);
        resttRating = (RatingBar) view.findViewById(R.id.ratingbar);
        resttAvgExpense = (TextView) view.findViewById(R.id.restt_avgExpense);
        resttLocation = (TextView) view.findViewById(R.id.restt_location);

        // With an empty restaurantUrl the logo keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(mArticle.restaurantUrl)) {
            resttLogo.setImageURI(Uri.parse(PublicUtil.convertUrl(mArticle.restaurantUrl)));
        }
        // The picture count is hidden on every setup.
        resttPicCount.setVisibility(View.GONE);
        resttName.setText(mArticle.restaurantName);
        // Rating and average spend are each shown only when positive. Zero or a negative value
        // hides the view. An average of 85 is passed as the string "85" into the avg_expense
        // format resource.
        if (mArticle.resttStarLevel > 0) {
            resttRating.setRating(mArticle.resttStarLevel);
        } else {
            resttRating.setVisibility(View.GONE);
        }
        if (mArticle.restaurantAvgExpense > 0) {
            resttAvgExpense.setText(getContext().getResources().getString(R.string.avg_expense, "" + mArticle.restaurantAvgExpense));
        } else {
            resttAvgExpense.setVisibility(View.GONE);
        }

        setResttInfoDesc(resttLocation, mArticle);
        setOnClickListener(this);
    }

    /**
     * The text comes from PublicUtil.getResttDesc. It is hidden when empty, otherwise made visible
     * and forced onto a single line.
     */
    private void setResttInfoDesc(TextView desc, Article article) {
        String descStr = PublicUtil.getResttDesc(mContext, article);
        if (TextUtils.isEmpty(descStr)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setSingleLine();
            desc.setText(descStr);
        }
    }

    @Override
    public void onClick(Card card, View view) {
        // mContext is cast to Activity, so this card must be built with an Activity context or a
        // tap throws ClassCastException.
        RestaurantDetailActivity.launch((Activity) mContext, mArticle.restaurantId,0);
    }
}
