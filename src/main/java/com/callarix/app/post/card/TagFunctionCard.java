/*
 * Inflates the tag function bar layout and adds no behaviour of its own.
 */
package com.callarix.app.post.card;

import android.content.Context;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class TagFunctionCard extends Card {
	public TagFunctionCard(Context context) {
		super(context, R.layout.editphoto_tag_funcbar);
	}
}
