/*
 * An ImageView that scales its image to the view's width through an image matrix and draws an
 * overlay drawable over it. When a scroll owner calls updateParallax, it shifts the image
 * vertically in proportion to where the view sits in the window. The image setters record the
 * image's size and rebuild the base matrix. If the last scroll values are both nonzero, the
 * setters replay them so a new image keeps its parallax offset. onMeasure replaces the initial
 * size estimates with the measured size and refreshes the overlay bounds.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.callarix.R;

/**
 * 可支持视差滚动的 ImageView .
 * 
 */
public class ActiveImageView extends ImageView {

	private Drawable overlayDrawable; // / 覆盖层

	/**
	 * Last arguments given to updateParallax; the image setters replay them only when both are
	 * nonzero, so a real scroll position of 0 is not replayed.
	 */
	private int scrollOffset, scrollRange;
	/**
	 * Set by updateMatrix to viewWidth / imageWidth and reused by updateParallax so both matrices
	 * share one scale.
	 */
	private float fitScale = 1.0f;
	private float parallaxRatio = 0.0f;
	private int viewWidth, viewHeight, imageWidth, imageHeight;

	/**
	 * srcRect holds the image bounds; dstRect holds them after mapping, and its height is what
	 * gives the parallax its travel range.
	 */
	private RectF srcRect, dstRect;
	/**
	 * Parallax is applied only while this is true.
	 */
	private boolean isBitmapDrawable;

	public ActiveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ActiveImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActiveImageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setScaleType(ScaleType.MATRIX);

		/**
		 * MATRIX : Scale using a matrix, via setImageMatrix(Matrix). 使用矩阵缩放
		 */
		srcRect = new RectF();
		// Empty until updateMatrix maps srcRect into it.
		dstRect = new RectF(srcRect);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Estimates used until the first measure: 270dp in pixels (540 at density 2) and the full
		// screen width.
		viewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 270, dm);
		viewWidth = dm.widthPixels;

		overlayDrawable = getResources().getDrawable(
				R.drawable.active_image_default_overlay);
		// Registers this view as the overlay's callback and sizes it to the estimated bounds.
		setOverlayDrawable(overlayDrawable);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any requested type is ignored, because the parallax depends on the image matrix being
		// honoured.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		if (overlayDrawable != null) { // set the bounds for Overlay Drawable
			overlayDrawable.setBounds(0, 0, viewWidth, viewHeight);
		}

		updateMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null && !bm.isRecycled()) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
			isBitmapDrawable = true;
		}

		updateMatrix();
		// Re-applies the previous scroll position so a newly set image does not jump back to the
		// unshifted matrix.
		if (scrollOffset != 0 && scrollRange != 0) {
			updateParallax(scrollOffset, scrollRange);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		}

		if (drawable instanceof BitmapDrawable) {
			isBitmapDrawable = true;
		} else {
			isBitmapDrawable = false;
		}
		updateMatrix();
		if (scrollOffset != 0 && scrollRange != 0) {
			updateParallax(scrollOffset, scrollRange);
		}
	}

	/**
	 * 更新 Matrix
	 */
	private void updateMatrix() {
		// Returns early for any call made before initView has created the rectangles.
		if (srcRect == null) {
			return;
		}
		srcRect.set(0, 0, imageWidth, imageHeight);
		Matrix m = new Matrix();

		// Example: view 1080 wide and image 540 wide give fitScale 2, so dstRect becomes twice the
		// image height.
		fitScale = (float) viewWidth / imageWidth;
		m.postScale(fitScale, fitScale);

		m.mapRect(dstRect, srcRect);

		setImageMatrix(m);
	}

	/**
	 * 
	 * @param scrollY
	 *            滚动scrollView 的Y值 当上 scrollY值增加 当下 scrollY值减少
	 * @param scrollRange
	 */
	public void updateParallax(int scrollY, int scrollRange) {
		this.scrollOffset = scrollY;
		this.scrollRange = scrollRange;

		if (isBitmapDrawable) {

			int[] location = new int[2];
			getLocationInWindow(location); // image 在屏幕中的坐标,跟顶部空白也有关系

			// Example: window Y 600, scrollY 100 and range 1000 give ratio 0.5.
			float ratio = (float) (location[1] - scrollY) / scrollRange;

			parallaxRatio = ratio;
			float temp = 0.6f;
			// Moves the image up by 60% of the ratio times the part of the scaled image that
			// overflows the view: with dstRect 1200 high and view 540 high, 0.6 * -(0.5 * 660) =
			// -198. dstRect's height is unaffected by the translation mapped into it later, so
			// reusing it on each call stays correct.
			float offset = temp * (-(ratio * (dstRect.height() - viewHeight)));

			Matrix matrix = new Matrix();
			matrix.postScale(fitScale, fitScale);
			matrix.postTranslate(0, offset);
			// Maps the translated bounds so the clamp below can inspect where the image's edges
			// landed.
			matrix.mapRect(dstRect, srcRect);

			// 这里相当于做了一个保护措施
			if (dstRect.top > 0) { // move image to top
				matrix.postTranslate(0, 0 - dstRect.top);
			} else { // fill the parent view
				// Pulls the image down so its bottom meets the view's bottom instead of leaving a
				// gap below it.
				if (dstRect.bottom < getMeasuredHeight()) {
					float tran = viewHeight - dstRect.bottom;
					matrix.postTranslate(0, tran);
				}
			}

			setImageMatrix(matrix);
		}
	}

	public void setOverlayDrawable(Drawable drawable) {
		// Check to see if we had an Drawable
		if (overlayDrawable != null) {
			// Detaches the outgoing overlay so its invalidations no longer reach this view.
			overlayDrawable.setCallback(null);
		}

		overlayDrawable = drawable;

		if (overlayDrawable != null) {
			overlayDrawable.setCallback(this);

			// Uses the current size; onMeasure resets these bounds once the real size is known.
			overlayDrawable.setBounds(0, 0, viewWidth, viewHeight);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable dr) {
		// Lets the overlay's own invalidations redraw this view.
		return dr == overlayDrawable || super.verifyDrawable(dr);
	}

	@Override
	protected void drawableStateChanged() {
		Drawable drawable = overlayDrawable;
		if (drawable != null && drawable.isStateful()) {
			int[] myDrawableState = getDrawableState();
			// Keeps a stateful overlay in the same state, such as pressed, as the view.
			drawable.setState(myDrawableState);
		}

		super.drawableStateChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// Drawn after the image so it sits on top; any exception while drawing is printed and
			// the frame continues.
			if (overlayDrawable != null) { // 绘制覆盖层
				overlayDrawable.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
