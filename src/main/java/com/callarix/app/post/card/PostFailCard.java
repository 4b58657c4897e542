package com.callarix.app.post.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.post.OnPostCallback;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Shown in place of the progress card when a post failed: retry sends it again, cancel deletes it.
 */
public class PostFailCard extends Card implements View.OnClickListener {
    private OnPostCallback mCallback;
    private View mRetry;
    private View mCancel;

    public PostFailCard(Context context, OnPostCallback callback) {
        super(context, R.layout.card_post_fail);
        this.mCallback = callback;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        mRetry = view.findViewById(R.id.retry);
        mCancel = view.findViewById(R.id.cancel);
        mRetry.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            return;
        }
        if (v == mRetry) {
            mCallback.onRetry();
        } else if (v == mCancel) {
            mCallback.onCancel();
        }
    }
}
