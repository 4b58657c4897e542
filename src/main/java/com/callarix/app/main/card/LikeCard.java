/*
 * Shows the avatars of users who liked an article through a LikedAvatarsView. Setup keeps the view
 * it finds so that updateLikeInfo can refresh it later with new article data.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.widget.portaitview.LikedAvatarsView;
import com.callarix.model.Article;

import it.gmariotti.cardslib.library.internal.Card;

public class LikeCard extends Card {
    private Article mArticle;
    private LikedAvatarsView mLikeView;
    private Activity mActivity;
    private View root;
    public LikeCard(Activity context, Article article) {
        super(context, R.layout.card_like);
        mActivity = context;
        mArticle = article;
    }

    /**
     * Before setup has run there is no view yet, so the article is only stored and is drawn once
     * setupInnerViewElements runs.
     */
    public void updateLikeInfo(Article article) {
        mArticle = article;
        if (mLikeView != null) {
            setLikedAvatarsView(mLikeView, mArticle);
        }
    }
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        root = view;
        mLikeView = (LikedAvatarsView) view.findViewById(R.id.liked_avatars_view);
        setLikedAvatarsView(mLikeView, mArticle);
    }

    private void setLikedAvatarsView(LikedAvatarsView likedAvatarsView, Article article) {
        // The true flag is passed through unchanged on both the setup path and the update path.
        likedAvatarsView.setUserAvatars(article, true);
    }
}
