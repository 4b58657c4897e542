package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flow layout of tag views, wrapping into rows; rows line up as {@link #setGravity(int)} says.
 * The same layout as {@link RestaurantTagsContainView}, for tag views the caller inflates.
 */
public class TagsView extends RestaurantTagsContainView {

	public TagsView(Context context) {
		super(context);
	}

	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
