/*
 * Plays a half-second animation that moves a view between two translation offsets while spinning
 * it once and shrinking it to half size, then reports completion through an optional listener.
 * Nothing is stored between calls, so each call builds and starts a fresh AnimatorSet.
 */
package com.callarix.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class CartAnimationUtil {

	private static final int DURATION = 500;

	public static void runCartMoveAnim(final View cartView, final Point minPoint,
			final Point maxPoint, final OnAnimationListener listener) {
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(cartView,  
                View.ROTATION, new float[] { 0.0F, 360.0F });  
		rotationAnimator.setDuration(DURATION);
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cartView,
				View.SCALE_X, new float[] {1f, 0.5f});
		scaleXAnimator.setDuration(DURATION);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cartView,
				View.SCALE_Y, new float[] {1f, 0.5f});
		scaleYAnimator.setDuration(DURATION);
		ObjectAnimator transeX = ObjectAnimator.ofFloat(cartView,
				View.TRANSLATION_X, new float[] {maxPoint.x, maxPoint.x * 3 / 4, minPoint.x});
		transeX.setDuration(DURATION);
		transeX.setInterpolator(new LinearInterpolator());
		ObjectAnimator transeY = ObjectAnimator.ofFloat(cartView,
				View.TRANSLATION_Y, new float[] { maxPoint.y, minPoint.y});
		transeY.setDuration(DURATION);
		transeY.setInterpolator(new AccelerateDecelerateInterpolator());
		AnimatorSet animationSet = new AnimatorSet();
		// Only the end event is forwarded, and a null listener is allowed and simply skipped.
		animationSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				if(listener != null){
					listener.onAnimationEnd();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		animationSet.setDuration(DURATION);
		// Every play().with() links to transeX, so all five animators start together, and the
		// set's 500 ms duration applies to each child.
		animationSet.play(transeX).with(transeY);
		animationSet.play(rotationAnimator).with(transeX);
		animationSet.play(scaleXAnimator).with(transeX);
		animationSet.play(scaleYAnimator).with(transeX);
		animationSet.start();
	}

	public interface OnAnimationListener {
		void onAnimationEnd();
	}
}
