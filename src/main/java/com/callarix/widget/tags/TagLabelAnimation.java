/*
 * Animation that applies no transform of its own and only reports each frame's progress to a
 * listener, rescaled so the value reaches 1 at 70% of the 700 ms run.
 */
package com.callarix.widget.tags;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class TagLabelAnimation extends Animation
{

	private final int	duration	= 700;
	private OnTagLabelAnimationListener	listener;

	public interface OnTagLabelAnimationListener
	{
		public void onAnimLoading(float interpolatedTime);
	}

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
		// Scales 0..1 by 1000/700: at interpolatedTime 0.7 the listener gets 1.0, and at the end
		// it gets about 1.43.
		interpolatedTime = 1000 * interpolatedTime / duration;
		if(listener != null)
			listener.onAnimLoading(interpolatedTime);
	}

	@Override
	protected float resolveSize(int type, float value, int size, int parentSize)
	{
		return super.resolveSize(type, value, size, parentSize);
	}

}
