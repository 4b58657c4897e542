/*
 * A slider centred on zero: progress runs from -halfMax to +halfMax, and at 0 the thumb bitmap
 * sits in the middle of the view. A bar is filled between the centre and the thumb. setProgress
 * clamps the value, converts it to a thumb position and notifies the listener. Dragging moves the
 * thumb and converts its position back to progress. The layout sizes the track and places the
 * thumb, so positions depend on the measured width. The view's height is the thumb bitmap's
 * height.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callarix.R;
import com.callarix.util.DensityUtil;

public class AdjustSeekBar extends View{
	private int trackHeight;
	private RectF trackRect;
	private RectF progressRect;
	private RectF thumbRect;
	private RectF centerDotRect;
	private Paint paint;
	private OnSeekChangedListener listener;
	private float lastTouchX;
	/**
	 * Despite the names, the first colour paints the whole track and the second the filled part.
	 */
	private int positiveColor = 0xff5A6264;
	private int negativeColor = 0xff6EC8B0;
	private int progress = 0;//当前进度
	/**
	 * Progress is clamped to plus or minus this value.
	 */
	private int halfMax = 100;//进度最大值的一半
	private int centerDotSize;
	private Bitmap thumbBitmap;
	private int thumbRes = R.drawable.adjust_ico_clarity_small;

	public AdjustSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.adjust_seek, defStyle,0);
		// Indices 0, 1 and 2 of the adjust_seek styleable hold progress, halfMax and the thumb
		// resource.
		thumbRes = a.getResourceId(2, 
				R.drawable.adjust_ico_brightness_small);
		progress = a.getInt(0, 0);
		halfMax = a.getInt(1, 100);
		a.recycle();
		initViews();
	}
	
	public AdjustSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initViews() {
		trackHeight = DensityUtil.dip2px(getContext(), 4);
		trackRect = new RectF();
		progressRect = new RectF();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		centerDotSize = DensityUtil.dip2px(getContext(), 8);
		centerDotRect = new RectF();
		thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbRes);
		// Sized from the bitmap at the origin; onLayout moves it horizontally.
		thumbRect = new RectF(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
	}
	
	public void setThumbRes(int res) {
		this.thumbRes = res;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbRes);
		thumbRect = new RectF(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		// The new thumb may change the height, and it is put back at the current progress.
		requestLayout();
		setProgress(progress);
	}
	
	public interface OnSeekChangedListener {
		void onSeekChanged(AdjustSeekBar v, int progress);
	}
	
	public void setOnSeekChangedListener(OnSeekChangedListener l) {
		this.listener = l;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces the height to exactly the thumb's height.
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)thumbRect.height(), MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed) {
			int width = getMeasuredWidth();
			// Centres the track vertically and insets it by half a thumb at each end, so the
			// thumb's centre can reach both ends: width 600 and thumb 40 give a track from 20 to
			// 580.
			int h = (getMeasuredHeight()-trackHeight)/2;
			trackRect.set(thumbRect.width()/2, h, width-thumbRect.width()/2, h+trackHeight);
			progressRect.set(0, trackRect.top, 0, trackRect.bottom);
			int startX = (width-centerDotSize)/2;
			centerDotRect.set(startX, 0, startX + centerDotSize, centerDotSize);
			float thumbWidth = thumbRect.width();
			// Recentres the thumb, then setProgress moves it to the stored progress.
			thumbRect.left = getMeasuredWidth()/2 - thumbWidth/2;
			thumbRect.right = thumbRect.left + thumbWidth;
			setProgress(progress);
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width  = getMeasuredWidth();
		int height = getMeasuredHeight();
		int cfh = width/2;
		int cfv = height/2;
		
		//绘制轨道
		paint.setColor(positiveColor);
		canvas.drawRoundRect(trackRect, trackRect.height()/2, trackRect.height()/2, paint);
		//绘制进度
		paint.setColor(negativeColor);
		// Fills from the thumb's centre to the view's centre on whichever side the thumb is on.
		if(thumbRect.left < cfh) {
			progressRect.left = thumbRect.centerX();
			progressRect.right = cfh;
		}else {
			progressRect.left = cfh;
			progressRect.right = thumbRect.centerX();
		}
		canvas.drawRect(progressRect, paint);

		paint.setColor(Color.WHITE);
		// A white dot marks the zero point.
		canvas.drawCircle(cfh, cfv, centerDotRect.width()/2, paint);
		canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
	}
	
	public void setProgress(int progress) {
		if(progress > halfMax) {
			progress = halfMax;
		}else if(progress < -halfMax) {
			progress = -halfMax;
		}
		this.progress = progress;
		// startX is the thumb's left edge at zero. Negative progress scales it toward 0 and
		// positive progress toward 2 * startX: width 600, thumb 40 and progress 50 of 100 give 280
		// + 140 = 420.
		int startX = (int)(getMeasuredWidth()/2 - thumbRect.width()/2);
		float x = startX;
		if(progress < 0) {
			x = startX * (1 + progress/(float)halfMax);
		}else if(progress > 0) { 
			x = startX + startX * progress/(float)halfMax;
		}
		thumbRect.offsetTo(x, thumbRect.top);
		invalidate();
		// Fires on every call, including those from onLayout, setHalfMax and setThumbRes.
		if(listener != null) {
			listener.onSeekChanged(AdjustSeekBar.this, progress);
		}
	}
	
	public void setHalfMax(int halfMax) {
		this.halfMax = halfMax;
		// Re-clamps and repositions the current progress against the new range.
		setProgress(progress);
	}
	
	public int getProgress() {
		return progress;
	}
	
	public int getHalfMax() {
		return halfMax;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		switch(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			float offX = x - lastTouchX;
			// Moves the thumb by the finger's horizontal delta, then keeps it inside the view.
			thumbRect.offset(offX, 0);
			if(thumbRect.left < 0) {
				thumbRect.offsetTo(0, thumbRect.top);
			}else if(thumbRect.right > getMeasuredWidth()) {
				thumbRect.offsetTo(getMeasuredWidth()-thumbRect.width(), thumbRect.top);
			}
			invalidate();
			{
				// Dragging reverses the mapping above and caps at ±halfMax. It stores the result in
				// progress and reports it to the listener.
				int r = -100;
				int startX = (int)(getMeasuredWidth()/2 - thumbRect.width()/2);
				if(thumbRect.left < startX) {
					// Example: startX 280 and thumb left 140 give scale 0.5 and r = -50 for
					// halfMax 100; thumb left 420 gives 140 / 280 * 100 = 50.
					float scale = thumbRect.left/startX;
					r = -Math.abs((int)((1-scale)*halfMax));
					if(r < -halfMax) {
						r = -halfMax;
					}
				}else {
					r = (int)(((thumbRect.left-startX)/(float)startX)*halfMax);
					if(r > halfMax) {
						r = halfMax;
					}
				}
				progress = r;
				if(listener != null)
					listener.onSeekChanged(AdjustSeekBar.this, r);
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Every touch event is consumed.
		return true;
	}

}
