/*
 * A view that marks the extent of a blur and lets a two-finger pinch resize it. When blurType is 1
 * it draws two concentric circles; when blurType is 2 it draws three near-horizontal lines; any
 * other type draws nothing. circleRadius is stored as twice the percentage given to
 * setCircleRadius, and that percentage is what the listener receives. A pinch multiplies
 * circleRadius by the ratio of successive finger distances and reports the result. Whether touches
 * are consumed depends on the view being its parent's last child.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class AdjustBlurTouchView extends View{
	private OnBlurRadiusChangedListener listener;
	/**
	 * Twice the percentage. The drawn radius is half the width times this value: width 1000 and
	 * percentage 0.25 give 500 * 0.5 = 250.
	 */
	private float circleRadius = 0.0f;
	private float lastDistance;
	/**
	 * Radius of the fixed inner circle, as a fraction of the view width.
	 */
	private float innerRatio = 0.05f;
	private float strokeWidth = 10f;
	private float centerXRatio = 0.5f, centerYRatio = 0.5f;
	private int blurType;
	
	private Paint outerPaint;
	private Paint innerPaint;
	
	public AdjustBlurTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setAntiAlias(true);
		// Integer.MAX_VALUE as an ARGB colour is white at about half opacity.
		outerPaint.setColor(Integer.MAX_VALUE);
		outerPaint.setStyle(Paint.Style.STROKE);
		outerPaint.setStrokeWidth(5f);
		
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setAntiAlias(true);
		innerPaint.setColor(Integer.MAX_VALUE);
		innerPaint.setStyle(Paint.Style.STROKE);
		innerPaint.setStrokeWidth(strokeWidth);
	}
	
	public interface OnBlurRadiusChangedListener {
		void onBlurRadiusChanged(float percentage, int blurType);
	}
	
	public void setOnBlurRadiusChangedListener(OnBlurRadiusChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Blur类型
	 * @param blurType
	 */
	public void setBlurType(int blurType) {
		this.blurType = blurType;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = computeRadius();
		// 1: 圆形, 2: 线形
		if(blurType == 1) {
			float[] center = computeCenter();
			canvas.drawCircle(center[0], center[1], radius, outerPaint);
			// The inner ring's stroke thickens as the radius grows: at circleRadius 0.5 it is 10 *
			// 1.5 = 15.
			innerPaint.setStrokeWidth(strokeWidth * (1+circleRadius));
			canvas.drawCircle(center[0], center[1], innerRatio * getMeasuredWidth(), innerPaint);
		}else if(blurType == 2){
			float centerY = getMeasuredHeight()/2f;
			float topY = centerY - radius;
			float bottomY = centerY + radius;
			// Lines sit at the vertical centre and at plus and minus the radius; their right ends
			// drop by 10 or 2 pixels, so they slant slightly.
			canvas.drawLine(0, topY, getMeasuredWidth(), topY+10, outerPaint);
			canvas.drawLine(0, centerY, getMeasuredWidth(), centerY+2, outerPaint);
			canvas.drawLine(0, bottomY, getMeasuredWidth(), bottomY+10, outerPaint);
		}
	}
	
	public float getCircleRadius() {
		return circleRadius;
	}
	
	private float computeRadius() {
		int width = getMeasuredWidth();
		// width/2 is integer division, so an odd width loses half a pixel.
		return width/2 * circleRadius;
	}
	
	private float[] computeCenter() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		return new float[]{width * centerXRatio, height * centerYRatio};
	}

	public void setCircleRadius(float percentage) {
		// postInvalidate lets this be called off the UI thread; the listener is not told, so use
		// notifyRadiusChanged for that.
		circleRadius = 2 * percentage;
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both measured dimensions come from the width spec, so they are equal.
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}
	
	private float getPointerDistance(MotionEvent event) {
		float x = 0;
		// With a single pointer the distance is 0.
		if(event.getPointerCount() > 1) {
			float x1 = event.getX(0); 
	        float x2 = event.getX(1); 
	        float y1 = event.getY(0); 
	        float y2 = event.getY(1); 
	        x = (float) Math.sqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
		}
		return x;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger landing sets the baseline for the pinch ratio.
			lastDistance = getPointerDistance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = getPointerDistance(event);
			float scale = distance / lastDistance;
			// Only a positive ratio is applied, so single-finger moves, whose distance is 0, leave
			// the radius alone. Example: fingers moving from 200 to 300 apart scale 0.4 to 0.6 and
			// report 0.3. Storing the new distance makes each move scale relative to the previous
			// one.
			if(scale > 0) {
				circleRadius = scale * circleRadius;
				if(listener != null) {
					listener.onBlurRadiusChanged(circleRadius/2, blurType);
				}
				lastDistance = distance;
			}
			invalidate();
			break;
		}
		// Consumes the gesture only when this is the top child; assumes the parent is a ViewGroup.
		return isTopmost();
	}
	
	/** 判断当前View是否为父布局的最顶层子View，如果是，返回true，表示当前view可以消费触摸事件，不会将事件传递到下一层ViewGroup*/
	private boolean isTopmost() {
		ViewGroup viewGroup = (ViewGroup) getParent();
		if(viewGroup.indexOfChild(this) == viewGroup.getChildCount()-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reports the current percentage without a touch, for example after setCircleRadius.
	 */
	public void notifyRadiusChanged() {
		if(listener != null) {
			listener.onBlurRadiusChanged(circleRadius/2, blurType);
		}
	}

}
