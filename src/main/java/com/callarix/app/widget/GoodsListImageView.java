/*
 * ImageView that sizes itself from the globally stored screen width instead of its layout, so
 * every instance gets a full-width box three quarters as tall.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.callarix.config.Constants;

public class GoodsListImageView extends ImageView {
	/**
	 * Height as a fraction of width.
	 */
	private float aspectRatio = 0.75f;


	public GoodsListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoodsListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Ignores the parent's specs and always measures screen width by 0.75 of it, e.g. 1080 gives
	 * 1080×810. Constants.ScreenWidth must be set before measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = Constants.ScreenWidth;
		measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
		// The cast truncates, so a width of 1079 gives 1079 * 0.75 = 809.25, measured as 809.
		int measuredHeight = (int) (Constants.ScreenWidth * aspectRatio);
		measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
		setMeasuredDimension(measuredWidth, measuredHeight);
		this.invalidate();
	}

}
