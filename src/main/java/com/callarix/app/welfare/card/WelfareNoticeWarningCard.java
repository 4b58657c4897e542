/*
 * Shows a fixed notice-warning layout as a card, with no bound data beyond the base card setup.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class WelfareNoticeWarningCard extends Card {

	/**
	 * Starts true; goneLine switches it off, and nothing switches it back on.
	 */
	private boolean showline = true;

	public WelfareNoticeWarningCard(Context context) {
		super(context, R.layout.card_welfare_detail_notice_warning );
	}

	public void goneLine() {
		showline = false;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
	}
}
