/*
 * Draws a numeric string one character at a time at a fixed advance equal to the width of "7",
 * while '1' advances only 0.8 of that, so the digits line up whatever the font's own spacing.
 * measureText does both jobs: with a null canvas it only sums the advances for onMeasure, and with
 * a canvas it also draws. The view sizes itself to that width plus 2 and to the font ascent minus
 * 10.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.callarix.R;

public class NumberView extends View {
	private String text = "30";
	private int mTextSize = 50;
	private int mTextColor = 0xff6ec8b0;
	private TextPaint mPaint;
	
	public NumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The default of 50 is read as sp and converted to pixels. Styled attribute 0 then
		// overrides the size and attribute 1 the color.
		mTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, mTextSize, dm);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NumberView);
		mTextSize = typedArray.getDimensionPixelSize(0, mTextSize);
		mTextColor = typedArray.getColor(1, mTextColor);
		typedArray.recycle();

		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	public NumberView(Context context) {
		this(context, null);
	}
	
	public NumberView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Incoming specs are ignored. For example, an ascent of -40.3 gives height 41 - 10 = 31;
		// if "7" is 20 px wide, "31" gives width 20 + 16 + 2 = 38.
		int height = (int) Math.ceil(Math.abs(fm.ascent)) - 10;
		int width = (int) measureText(null) + 2;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setNumber(String number) {
		this.text = number;
		// The width depends on the text, so a layout pass is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
		mPaint.setColor(textColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffffff);
		measureText(canvas);
	}

	private float measureText(Canvas canvas) {
		char[] chars = text.toCharArray();
		float charWdith = mPaint.measureText("7");
		// 初始偏移量
		float offset = 0;
		for (int i = 0; i < chars.length; i++) {
			if (canvas != null) {
				// The baseline sits 2 px above the bottom edge, and each char is drawn at the
				// running offset.
				canvas.drawText(chars, i, 1, offset, getHeight() - 2, mPaint);
			}
			// 数字1较窄，只前进0.8个字符宽度
			if (chars[i] == '1') {
				offset += (float) 0.8 * charWdith;
			} else {
				offset += charWdith;
			}
		}
		return offset;
	}
}
