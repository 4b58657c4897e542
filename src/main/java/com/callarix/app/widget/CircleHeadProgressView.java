/*
 * Shows a circular, center-cropped avatar inside a ring, with an optional level badge in the
 * bottom-right corner. A sweep-gradient ring is drawn first, and a plain-colored arc then covers
 * the share of the ring beyond progress/progressMax, so the gradient shows only the filled share.
 * Every image setter turns its input into a Bitmap and rebuilds the BitmapShader. setupPaints, run
 * from init and on each size change, configures every paint, the arc bounds and the shader matrix
 * from the current width. An ObjectAnimator on the progress property replays the fill from zero,
 * either on demand or whenever the view becomes visible with animation enabled.
 */
package com.callarix.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callarix.R;

/**
 * 圆形头像，带进度条
 */

public class CircleHeadProgressView extends ImageView {

	private static final ScaleType scaleType = ScaleType.CENTER_CROP;
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	/**
	 * Colors of the sweep gradient around the ring; the first and last entries are equal, so the
	 * colors meet without a seam where the sweep wraps round.
	 */
	private static final int[] gradientColors = new int[]{-8329269, -15559544, -8329269};

	private final Paint gradientPaint = new Paint();
	private final Paint progressPaint = new Paint();
	private final Paint textPaint = new Paint();

	private ObjectAnimator animator;

	private Bitmap bitmap;
	private BitmapShader bitmapShader;
	private Paint imagePaint = new Paint();
	private RectF arcBounds;
	private RectF imageBounds = new RectF();
	private Matrix shaderMatrix = new Matrix();

	/**
	 * Set only in init, so setupPaints does nothing while the superclass constructor is still
	 * running and may be calling the overridden image setters.
	 */
	private boolean initialized = false;

	/**
	 * 边框（进度条背景色）宽度
	 */
	private int progressWidth = 0;
	/**
	 * 进度条背景色
	 */
	private int progressColor = R.color.color_pro_bg;
	/**
	 * 圆心坐标
	 */
	private int center;
	private int bitmapHeight;
	private int bitmapWidth;
	private int padding = 0;

	/**
	 * Progress value that fills the whole ring; onDraw clamps any larger progress to a full ring.
	 */
	private int progressMax = 25;
	private float progress = 0;
	private int textSize = 12;
	private int textColor = R.color.gray;
	private float level = 0;
	private boolean showText = true;
	private boolean animation = true;
	
	/**
	 * Pixel inset of the level badge from the right and bottom edges.
	 */
	private int margin = 4;

	private int levelIconRes;

	public CircleHeadProgressView(Context context) {
		super(context);
		textColor = getResources().getColor(R.color.gray);
		init(context);
	}

	public CircleHeadProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleHeadProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by index, so each index must match the order of entries in the
		// circleHeadProgressView styleable. Here the default for animation is false, while the
		// one-argument constructor keeps the field's default of true.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleHeadProgressView, defStyle, 0);
		try {
			padding = a.getDimensionPixelSize(0, 0);
			progressWidth = a.getDimensionPixelSize(1, 0);
			progressMax = a.getInteger(2, 25);
			progress = a.getFloat(3, 0f);
			textColor = a.getColor(4, getResources().getColor(R.color.gray));
			textSize = a.getDimensionPixelSize(5, 12);
			showText = a.getBoolean(6, true);
			animation = a.getBoolean(8, false);
			levelIconRes = a.getResourceId(7, R.drawable.ico_level);
		} finally {
			a.recycle();
		}
		// Any image setter called from the superclass constructor ran before this class's field
		// initializers, which then replaced imagePaint, imageBounds and shaderMatrix. bitmap has
		// no initializer and keeps its value, so setupPaints can rebuild the shader from it.
		init(context);
	}

	public void setIsAnimation(boolean animation) {
		this.animation = animation;
	}

	public void setIsShowText(boolean isShow) {
		showText = isShow;
		invalidate();
	}

	public void setLevel(float level) {
		this.level = level;
		invalidate();
	}

	public boolean isAnimationStarted() {
		return animator != null ? animator.isStarted() : false;
	}

	public void stopProgressAnimation() {
		if (animator != null && animator.isStarted())
			animator.end();
	}

	public void startProgressAnimation() {
		// Ending the old animator first jumps progress to its target, so the new animator runs up
		// to that value rather than to a half-animated one.
		if (animator != null && (animator.isStarted() || animator.isRunning())) {
			animator.end();
		}
		// ObjectAnimator calls setProgress by reflection on the "progress" name, going from 0 to
		// the current value over one second after a half-second delay.
		animator = ObjectAnimator.ofFloat(this, "progress", 0.0f, progress).setDuration(1000);
		animator.setStartDelay(500);
		animator.start();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// postInvalidate lets this be called from any thread.
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(this.textColor);
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(this.textSize);
		invalidate();
	}

	public void setProgressWidth(int progressWidth) {
		this.progressWidth = progressWidth;
		// setupPaints copies progressWidth into the stroke widths, arc bounds and image bounds,
		// but only once a bitmap is set.
		setupPaints();
	}

	public void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		updateBitmapShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Reads the drawable back through getDrawable, since the superclass has resolved the
		// resource into it.
		bitmap = drawableToBitmap(getDrawable());
		updateBitmapShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawableToBitmap(drawable);
		updateBitmapShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = drawableToBitmap(getDrawable());
		updateBitmapShader();
	}

	/**
	 * imagePaint is null-checked and imageBounds is recreated because this can run from the
	 * superclass constructor, before the field initializers have made those objects. A null bitmap
	 * leaves the current shader on imagePaint.
	 */
	private void updateBitmapShader() {
		if (bitmap != null) {
			bitmapHeight = bitmap.getHeight();
			bitmapWidth = bitmap.getWidth();
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (imagePaint == null) {
				imagePaint = new Paint();
			}
			imagePaint.setShader(bitmapShader);
			imageBounds = new RectF(progressWidth, progressWidth, getWidth() - progressWidth, getWidth() - progressWidth);
			updateMatrix();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, not even the ring, until an image is set.
		if (null == getDrawable())
			return;
        /*
         * 绘制颜色环
         */
		canvas.drawCircle(center, center, (this.getWidth() - progressWidth) / 2, gradientPaint);
        /*
         * 绘制进度条
         */
		float perc = progress / (float) progressMax;
		perc = perc > 1.0f ? 1.0f : perc;
		// The cover arc starts at 90 degrees (the bottom) and sweeps clockwise over the unfilled
		// share. For example, progress 10 of 25 gives perc 0.4 and a sweep of 216, which leaves
		// 144 degrees of gradient visible.
		float sweep = 360.f - (perc * 360.f);
		canvas.drawArc(arcBounds, 90.0f, sweep, false, progressPaint);
		/*
		 * 绘制图片
		 */
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getHeight() / 2 - progressWidth - padding, imagePaint);

		if (showText) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// The badge side is five thirds of the text height plus two pixels, in integer math: a
			// descent minus top of 14.2 gives ceil 15, plus 2 is 17, and 17 * 5 / 3 is 28.
			int iconWidth = ((int)Math.ceil(fm.descent - fm.top) + 2)*5/3;
			// The level icon is decoded and stretched as a nine-patch over a square in the
			// bottom-right corner, inset by margin on both sides.
			drawLevelIcon(canvas, levelIconRes, new Rect(getWidth() - iconWidth - margin,getHeight() - iconWidth - margin,getWidth() - margin, getHeight() - margin));
			float y = getHeight() - margin - (iconWidth / 2) - fm.descent;
			y = y + (fm.bottom - fm.top) / 2 - 2;
			// Centers the level text horizontally on the badge by subtracting half its measured
			// width from the badge's center x.
			float x = getWidth() - margin - (iconWidth / 2) - textPaint.measureText(((int) level) + "") / 2;
			canvas.drawText(((int) level) + "", x, y, textPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		// setupPaints depends on getWidth, so it must run again whenever the size changes.
		setupPaints();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Every time the view becomes visible with animation enabled, the fill replays from zero,
		// following the same steps as startProgressAnimation.
		if (visibility == View.VISIBLE && animation) {
			if (animator != null && (animator.isStarted() || animator.isRunning())) {
				animator.end();
			}
			animator = ObjectAnimator.ofFloat(this, "progress", 0.0f, progress).setDuration(1000);
			animator.setStartDelay(500);
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// end() jumps any running animation straight to its final progress before the view leaves
		// the window.
		stopProgressAnimation();
		super.onDetachedFromWindow();
	}

	public void recycleBitmap() {
		if (bitmap != null) {
			// After recycling, bitmap is null, so setupPaints returns early until a new image is
			// set.
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void init(Context context) {
		super.setScaleType(scaleType);
		initialized = true;
		setupPaints();
	}

	private void setupPaints() {
		if (!initialized) {
			return;
		}

		if (bitmap == null) {
			return;
		}
		// center is half the width and serves as both coordinates, so the ring and gradient assume
		// a square view.
		center = getWidth() / 2;
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		//颜色环画笔
		gradientPaint.setAntiAlias(true);
		gradientPaint.setDither(true);
		gradientPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setStyle(Paint.Style.STROKE);
		gradientPaint.setStrokeWidth(progressWidth);
		SweepGradient sweepGradient = new SweepGradient(center, center, gradientColors, null);
		gradientPaint.setShader(sweepGradient);
		// Inset by half the stroke width so the whole stroke lies inside the view; the top gets an
		// extra half pixel.
		arcBounds = new RectF(progressWidth / 2.0f, progressWidth / 2.0f + 0.5f, getWidth() - progressWidth / 2.0f, getHeight() - progressWidth / 2.0f);
		//进度条背景色画笔
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(getResources().getColor(progressColor));
		progressPaint.setStyle(Paint.Style.STROKE);
		// One pixel wider than the gradient ring, so the cover arc also hides the ring's
		// anti-aliased edges.
		progressPaint.setStrokeWidth(progressWidth + 1);
		//画头像
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setDither(true);
		imagePaint.setShader(bitmapShader);
		imageBounds.set(progressWidth, progressWidth, getWidth() - progressWidth, getWidth() - progressWidth);
		updateMatrix();
		//画文字
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		invalidate();
	}

	/**
	 * 画等级icon
	 *
	 * @param canvas
	 * @param levelIconRes
	 * @param rect
	 */
	private void drawLevelIcon(Canvas canvas, int levelIconRes, Rect rect) {
		Bitmap levelIcon = BitmapFactory.decodeResource(this.getResources(), levelIconRes);
		// The resource must be a nine-patch, because getNinePatchChunk returns null for a plain
		// bitmap.
		new NinePatch(levelIcon, levelIcon.getNinePatchChunk(), null).draw(canvas, rect);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap instead of drawing into a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap;
		// A ColorDrawable, or a drawable without a positive intrinsic width and height, is drawn
		// into a 1×1 bitmap, since createBitmap requires positive dimensions.
		if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
		}

		Canvas canvas = new Canvas(bitmap);
		// Bounds span the whole bitmap so the drawable fills it.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales the bitmap so its shorter side fills the bounds, then centres it within them, as
	 * CENTER_CROP does.
	 */
	private void updateMatrix() {
		if (null == shaderMatrix)
			shaderMatrix = new Matrix();
		// Resets the matrix to identity before the scale and translation are applied.
		shaderMatrix.set(null);

		float scale;
		// Compares the aspect ratios by cross-multiplying: a bitmap that is relatively wider than
		// the bounds is scaled by height, otherwise by width.
		if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
			scale = imageBounds.height() / (float) bitmapHeight;
		} else {
			scale = imageBounds.width() / (float) bitmapWidth;
		}
		// Worked example: 88×88 bounds at offset 6 and a 200×100 bitmap give scale
		// 88/100 = 0.88, dx (88-176)/2+6 = -38 and dy (88-88)/2+6 = 6.
		float dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f + imageBounds.left;
		float dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f + imageBounds.top;
		shaderMatrix.setScale(scale, scale);
		// Adding 0.5 before the cast rounds positive offsets to the nearest pixel. Negatives
		// truncate toward zero, so -38 becomes -37.
		shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		bitmapShader.setLocalMatrix(shaderMatrix);
	}
}
