/*
 * Binds an article's author to a card. It sets the portrait, the author name, a status view keyed
 * by user id, and one subtitle line. A divider is left visible or hidden depending on the flag
 * given at construction.
 */
package com.callarix.app.main.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.StatusView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.model.Article;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class PublisherCard extends Card {

    private Article mArticle;
    private boolean mShowDivider;

    public PublisherCard(Context context, Article article, boolean showDivider) {
        super(context, R.layout.card_publisher);
        mArticle = article;
        mShowDivider = showDivider;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        PortraitView portraitView = (PortraitView) view.findViewById(R.id.portrait);
        // userId is unboxed with longValue(), so the article must carry a non-null user id before
        // this card is bound.
        portraitView.setPortrait(mArticle.userId.longValue(), PublicUtil.convertUrl(mArticle.userPicUrl, true), mArticle.userLevel,mArticle.userIsVerify);

        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(mArticle.authorName);

        StatusView statusView = (StatusView) view.findViewById(R.id.status);
        statusView.setUserId(mArticle.userId);

        TextView verifyTitleView = (TextView) view.findViewById(R.id.verify_title);
        // The subtitle is made visible first, then picked in order: userVTag if non-empty, else
        // userResidence, else hidden. For example, an empty tag with residence "Lyon" shows
        // "Lyon".
        verifyTitleView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mArticle.userVTag)) {
            if (TextUtils.isEmpty(mArticle.userResidence)) {
                verifyTitleView.setVisibility(View.GONE);
            } else {
                verifyTitleView.setText(mArticle.userResidence);
            }
        } else {
            verifyTitleView.setText(mArticle.userVTag);
        }

        // The divider is only ever hidden here. With showDivider true, the layout's own visibility
        // is left as it is.
        if (!mShowDivider) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }
}
