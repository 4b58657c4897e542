/*
 * Shows an article's comment text and star rating in one card, hiding whichever part is missing.
 * When both are missing the whole card view is hidden and no inner views are bound.
 */
package com.callarix.app.main.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.Article;

import it.gmariotti.cardslib.library.internal.Card;

public class FoodCommentCard extends Card{

    private Article mArticle;
    public FoodCommentCard(Context context, Article article) {
        super(context, R.layout.card_food_comment);
        mArticle = article;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        // Text counts as missing when it is null or empty, and the rating counts as missing when
        // starLevel is zero or below. With both missing, the early hide skips the view lookups
        // below.
        if (TextUtils.isEmpty(mArticle.articleText) && mArticle.starLevel <= 0) {
            view.setVisibility(View.GONE);
        } else {
            final TextView commentView = (TextView) view.findViewById(R.id.rest_comment_edit);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rest_rating);
            // Each part is hidden on its own, so an article with starLevel 4 and no text shows
            // only the stars.
            if (TextUtils.isEmpty(mArticle.articleText)) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setText(mArticle.articleText);
            }

            if (mArticle.starLevel <= 0) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setRating(mArticle.starLevel);
                // Consume touches so the rating stays read-only
                ratingBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
    }
}
