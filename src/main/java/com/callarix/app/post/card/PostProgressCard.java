/*
 * Displays a numeric progress bar inside a card. The progress and maximum are kept in fields, so
 * values set before the view is inflated are applied in setupInnerViewElements, and later values
 * go straight to the bar.
 */
package com.callarix.app.post.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callarix.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

import it.gmariotti.cardslib.library.internal.Card;

public class PostProgressCard extends Card {
    private NumberProgressBar mProgressBar;
    private FrameLayout mCancel;
    /**
     * Both start at 0 until set.
     */
    private int progress;
    private int totalProgress;

    public PostProgressCard(Context context) {
        super(context, R.layout.card_post_progress);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        mProgressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        mProgressBar.setMax(totalProgress);
        mProgressBar.setProgress(progress);
        mCancel = (FrameLayout) view.findViewById(R.id.cancel);
    }

    /**
     * The value is stored first so a rebuilt view restores it; the bar itself is only touched once
     * it exists.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
        if (mProgressBar != null) {
            mProgressBar.setMax(totalProgress);
        }
    }
}
