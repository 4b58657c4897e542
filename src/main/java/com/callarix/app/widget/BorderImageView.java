package com.callarix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.callarix.R;

/**
 * 带外框的 ImageView .
 * 
 */
public class BorderImageView extends ImageView {

	/**
	 * Only this fill mode is offered; the shader matrix does the cropping itself.
	 */
	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

	/**
	 * ARGB_8888: Each pixel is stored on 4 bytes. Each channel (RGB and alpha
	 * for translucency) is stored with 8 bits of precision (256 possible
	 * values). This configuration is very flexible and offers the best quality.
	 * It should be used whenever possible.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	/**
	 * View bounds inset by borderWidth on every side; the image is fitted into this area.
	 */
	private final RectF contentRect = new RectF();
	/** Just a rectangle for painting color */
	private final RectF viewRect = new RectF();

	/**
	 * The shader that holds the matrix, and places the bitmap in the correct
	 * place.
	 */
	private BitmapShader shader;
	private Bitmap bitmap;

	/**
	 * Bitmap' size
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * The matrix for the shader. When changing bitmap, or dimensions, this
	 * matrix should be reinitialized in updateShader()
	 */
	private final Matrix shaderMatrix = new Matrix();

	/**
	 * Paint for the image and paint for the border
	 */
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();

	/**
	 * Flags telling whether initialization is done, so that updateShader can
	 * be deferred until then.
	 */
	private boolean initialized;
	/**
	 * Set when updateShader runs before init, which happens when ImageView's constructor sets a
	 * drawable from XML.
	 */
	private boolean pendingSetup;

	/**
	 * View's border
	 */
	private int borderColor = Color.BLACK;
	private int borderWidth = 0;

	public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BorderImageView, defStyle, 0);

		borderWidth = a.getDimensionPixelSize(0, 0);
		borderColor = a.getColor(1, Color.BLACK);

		a.recycle();

		init();
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// Calls super directly because this class's own setScaleType only validates.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		initialized = true;
		if (pendingSetup) {
			updateShader();
			pendingSetup = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other type throws. CENTER_CROP is accepted but changes nothing.
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a drawable nothing is drawn, not even the border.
		if (getDrawable() == null) {
			return;
		}

		// Draw rect
		canvas.drawRect(0, 0, getWidth(), getHeight(), imagePaint);

		// Draw border
		if (borderWidth != 0) {
			// The stroke is centered half a width inside the view edges, so it covers the whole
			// borderWidth inset.
			float half = borderWidth / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shader matrix depends on the view size.
		updateShader();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		// A width change moves contentRect, so the whole shader is rebuilt, unlike a colour
		// change.
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = createBitmapFromDrawable(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = createBitmapFromDrawable(getDrawable());
		updateShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = createBitmapFromDrawable(getDrawable());
		updateShader();
	}

	/**
	 * Get the bitmap from drawable
	 * 
	 * @param drawable
	 * @return
	 */
	private Bitmap createBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				// A drawable without an intrinsic size, such as a ColorDrawable, gets one pixel
				// rendered and the shader stretches it.
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;

		} catch (OutOfMemoryError e) {
			// A null result makes updateShader return early, so the previous shader stays on
			// imagePaint.
			return null;
		}
	}

	private void updateShader() {
		if (!initialized) {
			pendingSetup = true;
			return;
		}
		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		/** 绘制图片 */
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		/** 绘制边框 */
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0, 0, getWidth(), getHeight());
		contentRect.set(borderWidth, /* left */
		borderWidth, /* top */
		viewRect.width() - borderWidth, /* right */
		viewRect.height() - borderWidth);/* bottom */

		updateShaderMatrix();
		invalidate();
	}

	/**
	 * Calculates the view's drawing matrix
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);

		// Compares aspect ratios by cross-multiplying. A relatively wider image is scaled to the
		// height and cropped left and right. Example: bitmap 200x100 in a 100x100 content area
		// gives scale 1 and dx -50.
		if (bitmapWidth * contentRect.height() > contentRect.width()
				* bitmapHeight) {
			/** 高 =view的高度 */
			scale = contentRect.height() / (float) bitmapHeight;
			dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			/**
			 * 宽 =view的宽度
			 */
			scale = contentRect.width() / (float) bitmapWidth;
			dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);

		// Align center
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
				(int) (dy + 0.5f) + borderWidth);

		shader.setLocalMatrix(shaderMatrix);
	}
}
