/*
 * Holds the cards shown in one host's CardView for the post status and swaps between progress,
 * failure and empty content. The progress card is built and attached only when none exists, so
 * later progress calls just move its value. Clearing, failing or retrying drops the other card
 * references, so the next state builds a fresh card.
 */
package com.callarix.util;

import com.callarix.R;
import com.callarix.app.post.OnPostCallback;
import com.callarix.app.post.card.PostFailCard;
import com.callarix.app.post.card.PostProgressCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

public class PostProcessStates {
    private PostProgressCard mProgressCard;

    private PostFailCard mPostFailCard;

    private Card emptyCard;

    public void setProgress(CardView card, int total, int progress) {
        buildProgressCard(card, total);
        mProgressCard.setProgress(progress);
    }

    public void setPostFailue(CardView card, OnPostCallback mCallback) {
        buildFailueCard(card, mCallback);
    }

    public void retryPost(CardView card, int total, int progress) {
        this.setProgress(card, total, progress);
        mPostFailCard = null;
    }

    public void clearCards(CardView card) {
        if (emptyCard == null)
            emptyCard = new Card(card.getContext(), R.layout.card_emptycontent_layout);
        buildCard(card, emptyCard);
        mPostFailCard = null;
        mProgressCard = null;
    }

    /**
     * Total is set only when the card is created; later calls ignore it.
     */
    private void buildProgressCard(CardView card, int total) {
        if (mProgressCard == null) {
            mProgressCard = new PostProgressCard(card.getContext());
            mProgressCard.setTotalProgress(total);
            buildCard(card, mProgressCard);
        }
    }

    private void buildFailueCard(CardView card, OnPostCallback mCallback) {
        if (mPostFailCard == null)
            mPostFailCard = new PostFailCard(card.getContext(), mCallback);
        buildCard(card, mPostFailCard);
        mProgressCard = null;
    }

    /**
     * Turning off recycling and forcing inner-layout replacement makes the CardView rebuild its
     * layout for the new card instead of keeping the old one.
     */
    private void buildCard(CardView card, Card arg) {
        card.setRecycle(false);
        card.setForceReplaceInnerLayout(true);
        card.setCard(arg);
        card.requestLayout();
    }

}
