/*
 * Overlay view that draws a guide for the blur region and lets a two-finger pinch resize it.
 * circleRadius is stored at twice the value that callers pass in and that listeners receive, and
 * onDraw scales it by half the measured width. blurType 1 draws a circle plus a small inner ring
 * whose stroke grows with the radius; blurType 2 draws three horizontal guide lines. Each pinch
 * move multiplies circleRadius by the ratio of finger spacings and reports circleRadius/2 to the
 * listener, and a touch is consumed only when this view is its parent's last child.
 */
package com.callarix.app.widget.editphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 调整模糊区域控制view
 * 
 */
public class AdjustBlurTouchView extends View {

	/**
	 * Radius relative to half the view width, stored doubled; at 0 the outer shape collapses to a
	 * point.
	 */
	private float circleRadius = 0;	//圆点半径
	private Paint mPaint;
	private Paint circlePaint;
	private OnBlurRadiusChangedListener mListener;
	private int blurType;
	/**
	 * Inner ring radius as a fraction of width: 0.05 of a 600 px wide view is 30 px.
	 */
	private float standar_circle_radius=0.05f;	//内部圆点默认半径标准（相对于控件宽度）
	private float standar_circle_stroke=10f;
	
	/**
	 * Centre as fractions of width and height; 0.5 keeps it in the middle.
	 */
	private float circleCenterX=0.5f;	//圆心x坐标
	private float circleCenterY=0.5f;	//圆心y坐标
	
	public AdjustBlurTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		// half-transparent white
		mPaint.setColor(0x7fffffff);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		
		circlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(0x7fffffff);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(standar_circle_stroke);
		
	}

	/**
	 * 设置模糊半径调整的监听事件
	 * 
	 * @param radiuslistener
	 */
	public void setOnBlurRadiusChangedListener(
			OnBlurRadiusChangedListener radiuslistener) {
		this.mListener = radiuslistener;
	}

	/**
	 * 设置模糊类型，径向或线性
	 * 
	 * @param type
	 */
	public void setBlurType(int type) {

		this.blurType = type;
		invalidate();
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = convertRadiusToExactly();	//实际绘制半径
		Log.d("Test","blur touchview:"+radius+","+this.blurType );
		if (this.blurType == 1) {
			float[] location=convertCenterToExactly();	//实际绘制中心坐标
			canvas.drawCircle(location[0], location[1], radius, mPaint);
			// Stroke grows linearly with the radius: at circleRadius 1 it is 10 × 2 = 20 px.
			circlePaint.setStrokeWidth(standar_circle_stroke*(1+circleRadius));
			canvas.drawCircle(location[0], location[1], standar_circle_radius * getMeasuredWidth(), circlePaint);
		} else if (this.blurType == 2) {
			// For the linear type the outer lines sit at centre ± radius; each line ends lower at
			// the right edge, by 10 px for the outer pair and 2 px for the middle one.
			float centerY = getMeasuredHeight() / 2f;
			float t1 = centerY - radius;
			float t2 = centerY + radius;
			canvas.drawLine(0, t1, getMeasuredWidth(), t1 + 10, mPaint);
			canvas.drawLine(0, centerY, getMeasuredWidth(), centerY + 2, mPaint);
			canvas.drawLine(0, t2, getMeasuredWidth(), t2 + 10, mPaint);
		}

	}

	public float getCircleRadius() {
		return circleRadius;
	}

	public void setCircleRadius(float circleRadius) {
		// Doubled here and halved when reported, so listeners get back the value the caller set:
		// 0.3 is stored as 0.6, drawn as 0.6 × width/2, and reported as 0.3.
		this.circleRadius = 2*circleRadius;
		
		this.postInvalidate();
	}
	
	
	/**
	 * 讲半径转换为实际坐标
	 * @return
	 */
	private float convertRadiusToExactly(){
		int half = getMeasuredWidth()/2;
		// Integer half width: for a width of 601 the half is 300, so circleRadius 0.6 gives 180
		// px.
		return half*circleRadius;
	}
	
	/**
	 * 讲中心转换为实际坐标
	 * @return
	 */
	private float[] convertCenterToExactly(){
		float[] location={getMeasuredWidth()*circleCenterX,getMeasuredHeight()*circleCenterY};
		return location;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}

	private float oldDst;

	/** 计算两指距离 */
	private float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		if (event.getPointerCount() > 1) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);

			// Euclidean distance between the first two pointers; with a single pointer the method
			// returns 0.
			return (float) Math.sqrt(x * x + y * y);
		}

		return 0.0f;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 处理多点触碰
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Baseline spacing, captured when the second finger lands.
			oldDst = spacing(event);
			
			break;
		case MotionEvent.ACTION_MOVE:
			float dst = spacing(event);
			// Example: fingers move from 200 px to 250 px apart, so scale is 1.25, circleRadius
			// 0.4 becomes 0.5, and 0.25 is reported. A one-finger move after a pinch gives dst 0
			// and scale 0, so the radius is left alone.
			float scale = dst / oldDst;
			if (scale > 0.0) {
				this.circleRadius = circleRadius * scale;
				if (this.mListener != null){
					this.mListener.onRadiusChanged(circleRadius/2,blurType);
				}
				// Updated only when the scale is applied, so the next ratio is measured from this
				// spacing.
				this.oldDst = dst;

			}
			invalidate();

			break;
		}
		// Returns false when another sibling is drawn on top; the cast requires the parent to be a
		// ViewGroup.
		return isFrontInParent();
	}
	
	private boolean isFrontInParent(){
		ViewGroup parent  = (ViewGroup) getParent();
		return (parent.indexOfChild(this) ==  (parent.getChildCount()-1));
	}
	
	
	/**
	 * Re-sends the current radius, halved to undo the doubling, without any touch.
	 */
	public void notifyChange(){
		if(mListener != null){
			mListener.onRadiusChanged(circleRadius/2,blurType);
		}
	}

	public interface OnBlurRadiusChangedListener{
		public void onRadiusChanged(float radius,int type);
	}
}
