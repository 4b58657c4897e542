/*
 * A card that inflates card_empty and binds no data. Its setup only hands off to the base Card.
 */
package com.callarix.app.main.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 *
 * 空的card
 *
 */
public class EmptyCard extends Card
{

	public EmptyCard(Context context)
	{
		super(context, R.layout.card_empty);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view)
	{
		super.setupInnerViewElements(parent, view);
	}

}
