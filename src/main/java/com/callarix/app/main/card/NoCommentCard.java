/*
 * Card that inflates a fixed layout and binds no data to it.
 */
package com.callarix.app.main.card;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class NoCommentCard extends Card {

    public NoCommentCard(Context context) {
        super(context, R.layout.card_no_comment);
    }
}
