/*
 * Replacement span that draws its text at its own size and in a fixed grey over a drawable
 * background. getSize measures the text at mTextSize and caches the width and font height in
 * fields that draw later reads, so draw depends on getSize having run for the same text first.
 * Both methods restore the paint's size (and draw also its color) because that paint is shared
 * with the rest of the line.
 */
package com.callarix.app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.Log;

public class BackgroundDrawableSpan extends ReplacementSpan {
	
	private float mFontWidth;
	
	private float mTextSize;
	
	private int    mFontHeight;
	
	private Drawable mBg;
	
	
	private  int padding;
	private int paddingright;

	
	 public BackgroundDrawableSpan(Drawable drawable,float textSize) 
	 {
	      mBg = drawable;
	      init();
	      mTextSize = textSize;
	 }


	private void init() {
		// Half of padding (13 px) goes left of the text; paddingright only adds 2 px to the
		// reported width.
		padding = 26;
		paddingright = 2;
	}
	 
	 
	 @Override
	 public int getSize(Paint paint, CharSequence text, int start, int end,
	 Paint.FontMetricsInt fm) 
	 { 
		 float sourceSize = paint.getTextSize();
		 paint.setTextSize(mTextSize);
	     mFontWidth = paint.measureText(text,start,end);
	     Paint.FontMetrics fm1 = paint.getFontMetrics();
	     // Height runs from the font's top to its descent, rounded up plus one pixel.
	     mFontHeight = (int) (Math.ceil(fm1.descent - fm1.top) + 1);
	     paint.setTextSize(sourceSize);
	     // Example: text measuring 40 px reports a width of 40 + 26 + 2 = 68.
	     return (int) (mFontWidth + padding + paddingright);
	 }
	 
	 
	 @Override
	 public void draw(Canvas canvas, CharSequence text, int start, int end,
	 float x, int top, int y, int bottom, Paint paint) 
	 {
		 String s = text.toString().substring(start, end);
	     int startX = Math.round(x);
	     Paint.FontMetrics fm = paint.getFontMetrics();
	     // Measured before the size switches to mTextSize, so this uses the line's font and can
	     // differ from mFontHeight.
	     int bgHeight = (int) Math.round(Math.ceil(fm.descent - fm.top) + 1);
	     float sourceSize = paint.getTextSize();
	     paint.setTextSize(mTextSize);
	     // 画背景矩形
	     mBg.setBounds(startX,top,(int) (startX + mFontWidth + padding),top + bgHeight);
	     mBg.draw(canvas);
	     int sourceColor = paint.getColor();
	     paint.setColor(Color.parseColor("#888888"));
	
	     float delta = 0;
	     if(bgHeight > mFontHeight){
	    	 // Integer division: bgHeight 30 and mFontHeight 25 give delta 2, lifting the text so
	    	 // it sits centred in the taller background.
	    	 delta = (bgHeight - mFontHeight) / 2;
	     }
	     Log.e("Logic", "delta = " + delta);
	     // Text starts padding/2 = 13 px after the span's left edge.
	     canvas.drawText(s, padding/2 + startX, y - delta, paint);
	     paint.setTextSize(sourceSize);
	     paint.setColor(sourceColor);
	 }
}
