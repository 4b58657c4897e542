/*
 * Shows an image center-cropped under a translucent black layer, and can animate its height back
 * to a fixed default. smoothRecover starts a Scroller from the current height. computeScroll then
 * writes each scroll step into the layout height and redraws until the Scroller finishes.
 */
package com.callarix.app.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.callarix.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class StretchImageView extends SimpleDraweeView{

	private final float widthdheight = 2.4657533f;
	private Paint paint;
	public int defaultHeight;
	private Scroller mScroller;
	private Rect rect;
	
	public StretchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		paint = new Paint();
		// ARGB color: alpha 0x7f gives black at about half opacity over the image.
		paint.setColor(0x7f000000);
		defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.user_center_top_headbg_height);
		mScroller = new Scroller(context);
		rect = new Rect();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// Requires the parent to be a RelativeLayout; any other LayoutParams type throws
			// ClassCastException here.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.height = mScroller.getCurrY();
			setLayoutParams(lp);
			postInvalidate();
		}
	}
	
	public void smoothRecover() {
		int startY = getHeight();
		// Example: a height of 600 px and a default of 400 px give dy -200, which shrinks the view
		// over 400 ms.
		int dy = defaultHeight - getHeight();
		mScroller.startScroll(0, startY, 0, dy, 400);
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidthAndState();
		int measuredHeight = getMeasuredHeightAndState();
		// Keeps the overlay bounds at the measured size so onDraw covers the whole view.
		rect.set(0, 0, measuredWidth, measuredHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(rect, paint);
	}
}
