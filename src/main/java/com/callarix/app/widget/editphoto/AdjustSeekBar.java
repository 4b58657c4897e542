/*
 * Horizontal seek bar centred on zero. Progress runs from -halfMax to +halfMax, the thumb bitmap
 * sits in the middle at 0, and a filled bar is drawn between the middle and the thumb's centre.
 * Progress, halfMax and the thumb drawable can come from the adjust_seek styled attributes.
 * onLayout builds the track rectangles and places the thumb through setProgress, while dragging
 * moves thumbDrawShowRect directly and derives progress from its left edge, the inverse of
 * setProgress. Both paths report the new value to the OnSeekChangedListener.
 */
package com.callarix.app.widget.editphoto;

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
import com.callarix.util.PublicUtil;

/**
 * 调节滚动条 
 * 
 */
public class AdjustSeekBar extends View{

	private RectF bgrect;
	private RectF progressRect;
	private Paint mPaint;
	private RectF thumbShowRect;
	private int bgHeight;
	private int thumbSize;
	private Bitmap thumbBmp;
	private RectF thumbDrawShowRect;
	private OnSeekChangedListener mListener;
	private float mLastX;
	private int bg_color=0xff5a6264;
	private int progress_color=0xff6ec8b0;
	private int progress=0;
	/**
	 * Half the total range; progress is clamped to ±halfMax, so 100 gives -100..100.
	 */
	private int halfMax=100;
	private int thumbRes=R.drawable.adjust_ico_clarity_small;

	public AdjustSeekBar(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attrsArray=context.obtainStyledAttributes(attrs, R.styleable.adjust_seek, defStyle,0);
		// Attributes are read by index: 0 is progress, 1 is halfMax, 2 is the thumb drawable.
		thumbRes=attrsArray.getResourceId(2, R.drawable.adjust_ico_brightness_small);
		progress=attrsArray.getInt(0, 0);
		halfMax=attrsArray.getInt(1, 100);
		attrsArray.recycle();
		init();
	}

	public AdjustSeekBar(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	private void init() {
		bgHeight = PublicUtil.dip2px(getContext(), 4f);
		bgrect = new RectF();
		progressRect = new RectF();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		// Diameter of the white dot drawn at the zero point.
		thumbSize = PublicUtil.dip2px(getContext(), 8f);
		thumbShowRect = new RectF();
		thumbBmp = BitmapFactory.decodeResource(getResources(),
				thumbRes);
		// Only its width and height matter here; left is set later by onLayout and setProgress,
		// and top stays 0.
		thumbDrawShowRect = new RectF(0, 0, thumbBmp.getWidth(),
				thumbBmp.getHeight());
	}
	
	public void setThumbRes(int drawable){
		this.thumbRes=drawable;
    	thumbBmp = BitmapFactory.decodeResource(getResources(), this.thumbRes);
		thumbDrawShowRect = new RectF(0, 0, thumbBmp.getWidth(),
				thumbBmp.getHeight());
		invalidate();
	}

	public void setOnSeekChangedListener(OnSeekChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to the thumb bitmap's height, whatever the layout asks for.
		int heightSpec=MeasureSpec.makeMeasureSpec((int) thumbDrawShowRect.height(), MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec,heightSpec );
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Geometry is rebuilt only when size or position changes. setProgress needs the measured
		// width, so the initial progress is applied here and not in the constructor.
		if (changed) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			{
				// 设置背景
				int top_bg = (height - bgHeight) / 2;
				// The track is inset by half the thumb width on each side, so the thumb's centre
				// can reach both ends.
				bgrect.set(thumbDrawShowRect.width() / 2f, top_bg, width
						- thumbDrawShowRect.width() / 2f, top_bg + bgHeight);
				progressRect.set(0, bgrect.top, 0, bgrect.bottom);
			}
			{
				// 设置调节按钮背景
				int thumbleft=(width-thumbSize)/2;
				// Only its width is used, as the diameter of the central dot.
				thumbShowRect.set(thumbleft, 0, thumbleft
						+ thumbSize, thumbSize);
			}
			{
				//设置调节按钮位置
				float w=thumbDrawShowRect.width();
				thumbDrawShowRect.left=this.getMeasuredWidth()/2-w/2f;
				thumbDrawShowRect.right=thumbDrawShowRect.left+w;
				setProgress(progress);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = getMeasuredWidth() / 2;
		int y = getMeasuredHeight() / 2;
		mPaint.setColor(bg_color);
		// 设置背景
		canvas.drawRoundRect(bgrect, bgrect.height() / 2f, bgrect.height() / 2f,
				mPaint);
		mPaint.setColor(progress_color);
		// 设置进度
		if(this.thumbDrawShowRect.left<x){
			progressRect.left=this.thumbDrawShowRect.centerX();
			progressRect.right=x;
		}else{
			progressRect.left=x;
			progressRect.right=this.thumbDrawShowRect.centerX();
		}
		canvas.drawRect(progressRect,mPaint);
		mPaint.setColor(Color.WHITE);	
		
		// White dot marking zero at the view's centre.
		canvas.drawCircle(x, y, thumbShowRect.width()/2f,
				mPaint);
		canvas.drawBitmap(thumbBmp, null, thumbDrawShowRect, mPaint);
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped before they are stored and reported.
		if(progress>halfMax){
			progress=halfMax;
		}else if(progress<-halfMax){
			progress=-halfMax;
		}
		this.progress = progress;
		float x=0;		
		// centerX is the thumb's left edge at zero. Example: width 300 and thumb 40 give centerX
		// 130; progress -50 of halfMax 100 puts left at 0.5 × 130 = 65, progress 50 at 195, and
		// ±100 at 0 or 260.
		int centerX= (int) (getMeasuredWidth()/2-thumbDrawShowRect.width()/2);
		x=centerX;
		if(progress<0){
			x=(1+(float)progress/halfMax)*centerX;
		}else if(progress>0){
			x=((float)progress/halfMax)*centerX+centerX;
		}
		thumbDrawShowRect.offsetTo(x, thumbDrawShowRect.top);
		invalidate();
        // Fires even when the value has not changed, including calls from onLayout and setHalfMax.
        if(mListener != null)
        	mListener.onSeekChanged(this,progress);
	}

	public int getHalfMax() {
		return halfMax;
	}

	public void setHalfMax(int max) {
		this.halfMax = max;
		// Re-clamps the current progress to the new range and moves the thumb.
		setProgress(progress);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx=x-mLastX;
			// The thumb follows the finger by the change since the last event and is then kept
			// inside the view.
			thumbDrawShowRect.offset(dx, 0);
            if(thumbDrawShowRect.left<0){
            	thumbDrawShowRect.offsetTo(0, thumbDrawShowRect.top);
            }else if(thumbDrawShowRect.right>getMeasuredWidth()){
            	thumbDrawShowRect.offsetTo(getMeasuredWidth()-thumbDrawShowRect.width(),thumbDrawShowRect.top);
            }
			invalidate();
			{
				float d = 0;
				int p=0;
				// Example with centerX 130 and halfMax 100: left 65 gives d 0.5 and p -50; left
				// 195 gives d 0.5 and p 50.
				int centerX= (int) (getMeasuredWidth()/2-thumbDrawShowRect.width()/2);
				if(thumbDrawShowRect.left<centerX){
					// This inverts the setProgress mapping, and the result is capped at ±halfMax.
					// Dragging stores p in the progress field and reports it to the listener.
					d=(1-(thumbDrawShowRect.left)/centerX);
					// The int cast truncates toward zero, so small drags near the middle report 0;
					// the abs keeps the left side negative.
					p=-Math.abs((int)(d*halfMax));
					if(p<-halfMax){
						p=-halfMax;
					}
				}else{
					d=((thumbDrawShowRect.left-centerX)/centerX);
					p=(int) (d*halfMax);
					if(p>halfMax){
						p=halfMax;
					}
				}
				this.progress = p;
				if (this.mListener != null)
					mListener.onSeekChanged(this,p);
			}
			// Stored after each move so the next offset is relative to this event.
			mLastX = x;

			break;

		}
		// Consumes every event so that move events keep arriving after ACTION_DOWN.
		return true;
	}

	public interface OnSeekChangedListener {
		public void onSeekChanged(AdjustSeekBar seek,int progress);
	}
}
