/*
 * An Animation with a fixed 700 ms duration that transforms nothing itself but reports a progress
 * value to a listener on every frame.
 */
package com.callarix.app.widget.tags;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** 
 * 标签贴纸动画 
 */
public class TagLabelAnimation extends Animation
{
	final private int duration = 700;
	
	public interface OnTagLabelAnimationListener
	{
		public void onAnimLoading(float percent);
	}
	
	private OnTagLabelAnimationListener listener;
	
	public TagLabelAnimation(OnTagLabelAnimationListener listener)
	{
		super();
		
		this.listener = listener;
		this.setDuration(duration);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{	
		super.applyTransformation(interpolatedTime, t);
		
		// Scales by 1000/700, so the value reaches 1.0 when interpolatedTime is 0.7 and about 1.43
		// at the end.
		float percent = 1000f * interpolatedTime / duration;
		
		if( listener != null )
		{
			listener.onAnimLoading(percent);
		}
	}

	@Override
	protected float resolveSize(int type, float value, int size, int parentSize) 
	{
		// Defers entirely to the base class.
		return super.resolveSize(type, value, size, parentSize);
	}
	

}
