/*
 * A card with no data or logic that only inflates the card_gap layout.
 */
package com.callarix.app.welfare.card;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class GapCard extends Card {

	public GapCard(Context context) {
		super(context, R.layout.card_gap);
	}

}
