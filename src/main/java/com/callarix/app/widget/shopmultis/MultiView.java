package com.callarix.app.widget.shopmultis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.callarix.R;

/**
 * Stacks topView above the content view and scrolls both together. mScrollY mirrors the applied
 * scroll. A drag belongs to this view until it is scrolled to getScrollRange(). After that the
 * content view gets the gesture, unless it reports isIntercepted() and the finger pulls down.
 */
@SuppressLint("ClickableViewAccessibility")
public class MultiView extends FrameLayout {

	private boolean isOverlayTitleBar = true;

	public static interface OnScrollListener {
		void onScrollChanged(int scrollY);
	}

	static final int ANIMATED_SCROLL_GAP = 250;
	private OnScrollListener mScrollListener;

	/**
	 * Current vertical scroll offset of this view.
	 */
	private int mScrollY;

	private View topView;
	private MultiContent contentView;

	/**
	 * Sentinel value for no current active pointer.
	 */
	private static final int INVALID_POINTER = -1;

	public MultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * True if the user is currently dragging this view to scroll.
	 */
	private boolean mIsBeingDragged = false;

	/**
	 * Determines speed during touch scrolling
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Configuration constants.
	 */
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mOverscrollDistance;
	private int mOverflingDistance;

	private float mLastMotionY;

	private OverScroller mScroller;

	private void init() {
		mScroller = new OverScroller(getContext());
		setWillNotDraw(false);

		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		// set focusable to be able to scroll
		setFocusable(true);
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mOverscrollDistance = configuration.getScaledOverscrollDistance();
		mOverflingDistance = configuration.getScaledOverflingDistance();
	}

	public void setViews(View top, MultiContent content) {
		topView = top;
		contentView = content;
		topView.setClickable(true);
		if (null != contentView.getView()) {
			contentView.getView().setClickable(true);
			addView(contentView.getView());
		}
		addView(topView);
	}

	public void setOverlayTitleBar(boolean isOverlayTitleBar) {
		this.isOverlayTitleBar = isOverlayTitleBar;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// This is called at drawing time by ViewGroup. computeScroll() is
			// used to animate scrolling, so onScrollChanged is reported here
			// rather than deferred to the end of the animation.

			int oldY = mScrollY;
			int y = mScroller.getCurrY();
			if (oldY != y) {
				final int range = getScrollRange();

				// Not a touch event, so overscroll is bounded by mOverflingDistance.
				// onOverScrolled updates mScrollY before the listener is told below.
				overScrollBy(0, y - oldY, 0, oldY, 0, range, 0,
						mOverflingDistance, false);

				onScrollChanged(0, mScrollY, 0, oldY);
			}

			awakenScrollBars();

			// Keep on drawing until the animation has finished.
			postInvalidate();
		}
	}

	// total height of the top view and the content view minus own height
	public int getScrollRange() {
		// Negative when the children are shorter than this view, so callers wrap it in Math.max(0,
		// ...). Example: top 300 + content 900 - height 800 = 400.
		int result = getScrollRangeBottom() - getHeight();
		return result;
	}

	/**
	 * Uses measured heights, so it is only meaningful after measure. The content counts only while
	 * VISIBLE.
	 */
	public int getScrollRangeBottom() {
		int result = 0;
		if (topView != null)
			result = topView.getMeasuredHeight();
		if (contentView != null) {
			if (contentView.getView() != null
					&& contentView.getView().getVisibility() == VISIBLE)
				result += contentView.getView().getMeasuredHeight();
		}
		return result;
	}

	@Override
	protected int computeVerticalScrollRange() {
		int contentHeight = getScrollRangeBottom();

		final int scrollY = mScrollY;
		// Overscroll grows the reported range so the scrollbar shrinks. Example: bottom 1200,
		// range 400, scrollY 450 gives 1250.
		final int overscrollBottom = Math.max(0, getScrollRange());
		if (scrollY < 0) {
			// It's overscrolling on the top edge
			contentHeight -= scrollY;
		} else if (scrollY > overscrollBottom) {
			// It's overscrolling on the bottom edge
			contentHeight += scrollY - overscrollBottom;
		}
		return contentHeight;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		// Keeps the scrollbar offset at 0 while overscrolled past the top.
		return Math.max(0, super.computeVerticalScrollOffset());
	}

	/**
	 * Obtains the velocity tracker, or clears it if it already exists.
	 */
	private void initOrResetVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
	}

	private void initVelocityTrackerIfNotExists() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void endDrag() {
		mIsBeingDragged = false;

		recycleVelocityTracker();
	}

	/**
	 * Flings vertically, clamping the scrolling to the bounds of the children.
	 */
	public void fling(int velocityY) {
		final int height = getHeight();
		final int bottom = getScrollRangeBottom();
		// Rests within [0, bottom - height] but may overshoot by up to half the height. Example:
		// height 800 allows 400.
		mScroller.fling(0, this.mScrollY, // start
				0, velocityY, // velocities
				0, 0, // x
				0, Math.max(0, bottom - height), // y
				0, height / 2); // overscroll

		invalidate();
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Once a child claims the gesture, this view stops tracking its velocity. The next
		// intercepted event obtains a new tracker.
		if (disallowIntercept) {
			recycleVelocityTracker();
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	/**
	 * Decides whether a vertical drag belongs to this view or to the content
	 * view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		if (ev.getPointerCount() > 1) {
			// Any multi-touch gesture is taken as this view's drag.
			mIsBeingDragged = true;
		} else {
			final int action = ev.getAction();
			// Once dragging, MOVE is intercepted without another slop check.
			if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
				return true;
			}

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				final float y = ev.getY();
				final int ydiff = (int) (y - mLastMotionY);
				final int absYdiff = Math.abs(ydiff);
				if (absYdiff > mTouchSlop) {

					// At full scroll, only a downward pull that the content view accepts via
					// isIntercepted() is taken. Anything else is left to the content.
					if (mScrollY == getScrollRange()) {
						if (ydiff > 0 && contentView.isIntercepted()) {
							mIsBeingDragged = true;
							mLastMotionY = y;
							initVelocityTrackerIfNotExists();
							mVelocityTracker.addMovement(ev);
						} else {
							mIsBeingDragged = false;
						}

					} else {
						mIsBeingDragged = true;
						mLastMotionY = y;
						initVelocityTrackerIfNotExists();
						mVelocityTracker.addMovement(ev);
					}
				} else {
					// A small move at full scroll releases the drag when the content does not
					// intercept.
					if (mScrollY == getScrollRange() && contentView != null
							&& !contentView.isIntercepted()) {
						mIsBeingDragged = false;
					}
				}
				break;
			}

			/*
			 * Remember location of down touch. ACTION_DOWN always refers to
			 * pointer index 0.
			 */
			case MotionEvent.ACTION_DOWN: {
				final float y = ev.getY();
				mLastMotionY = y;
				// obtain VelocityTracker
				initOrResetVelocityTracker();
				mVelocityTracker.addMovement(ev);

				// A DOWN during a running fling is grabbed at once, so onTouchEvent can stop the
				// animation.
				mIsBeingDragged = !mScroller.isFinished();
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mIsBeingDragged = false;
				recycleVelocityTracker();
				// Returns an overscrolled view into [0, range].
				if (mScroller.springBack(0, mScrollY, 0, 0, 0, getScrollRange())) {
					invalidate();
				}
				break;
			}
		}

		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// obtain VelocityTracker
		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {

			// With nothing to scroll the DOWN is not consumed, so the touch goes elsewhere.
			if (getScrollRange() <= 0) {
				mIsBeingDragged = false;
			}

			if (!mIsBeingDragged) {
				return false;
			}
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			// Remember where the motion event started
			mLastMotionY = event.getY();
			break;

		}
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				// Scroll to follow the motion event
				final float y = event.getY();
				// A finger moving up gives a positive delta, which increases scrollY.
				final int deltaY = (int) (mLastMotionY - y);
				mLastMotionY = y;
				final int oldY = mScrollY;
				final int range = getScrollRange();

				// Calling overscrollBy will call onOverScrolled
				if (overScrollBy(0, deltaY, 0, mScrollY, 0, range, 0,
						mOverscrollDistance, true)) {
					// Break our velocity if we hit a scroll barrier.
					mVelocityTracker.clear();
				}

				onScrollChanged(0, mScrollY, 0, oldY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Pixels per second, capped at the maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int initialVelocity = (int) velocityTracker.getYVelocity();

				if (Math.abs(initialVelocity) > mMinimumVelocity) {
					// Negated because an upward finger (negative velocity) must fling toward
					// larger scrollY.
					fling(-initialVelocity);
				} else {
					if (mScroller.springBack(0, mScrollY, 0, 0, 0,
							getScrollRange())) {
						invalidate();
					}
				}
			}

			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				if (mScroller.springBack(0, mScrollY, 0, 0, 0, getScrollRange())) {
					invalidate();
				}
				endDrag();
			}
			break;
		}
		return true;
	}

	/**
	 * Stores the new scroll offset and scrolls; while animating, springs back
	 * when the edge is hit.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// Keeps mScrollY in step with super.scrollTo, which bypasses this class's clamping
		// scrollTo. Hitting an edge while animating starts a spring-back.
		this.mScrollY = scrollY;

		if (!mScroller.isFinished()) {
			super.scrollTo(scrollX, scrollY);
			if (clampedY) {
				mScroller.springBack(0, mScrollY, 0, 0, 0, getScrollRange());
			}
		} else {
			super.scrollTo(scrollX, scrollY);
		}

		awakenScrollBars();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are repositioned after super: top at 0, content directly under the top's
		// bottom.
		super.onLayout(changed, l, t, r, b);
		int bottom = 0;
		if (topView != null) {
			topView.layout(0, 0, topView.getMeasuredWidth(),
					topView.getMeasuredHeight());
			bottom = topView.getBottom();
		}

		if (contentView != null) {
			if (contentView.getView() != null)
				contentView.getView().layout(0, bottom,
						contentView.getView().getMeasuredWidth(),
						bottom + contentView.getView().getMeasuredHeight());
		}

	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			// Clamps to [0, bottom - height]. Example: height 800, bottom 1200, y 500 gives 400.
			y = clamp(y, getHeight(), getScrollRangeBottom());
			if (y == mScrollY) {
				return;
			}

			mScrollY = y;
			super.scrollTo(0, y);
		}
	}

	private int clamp(int n, int my, int child) {
		// Returns 0 for negative n, or when this view is at least as tall as its children.
		if (my >= child || n < 0) {
			return 0;
		}
		if ((my + n) > child) {
			return child - my;
		}
		return n;
	}

	private int measureHeight(int measureSpec) {
		// UNSPECIFIED falls back to 500 px; AT_MOST and EXACTLY take the spec size.
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (contentView != null && contentView.getView() != null) {
			int actionBar = 0;
			if (isOverlayTitleBar) {
				actionBar = getResources().getDimensionPixelSize(
						R.dimen.actionbar_height);
			}
			// Content height is capped at this view's height minus the action-bar height when
			// overlaying the title bar. At full scroll the content then starts just below the bar.
			int height = MeasureSpec.makeMeasureSpec(
					getMeasuredHeight() - actionBar,
					MeasureSpec.AT_MOST);
			contentView.getView().measure(widthMeasureSpec, height);
		}

		if (topView != null)
			topView.measure(widthMeasureSpec,
					measureHeight(heightMeasureSpec));
	}

	public int getTabTop() {
		if (contentView != null) {
			View tab = contentView.getTab();
			if (tab != null) {
				int[] location = new int[2];
				// Window coordinates, so the value changes with scrolling. Returns 0 without
				// content or tab.
				tab.getLocationInWindow(location);
				return location[1];
			}
		}
		return 0;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null)
			mScrollListener.onScrollChanged(t);
	}

	public void scrollToBottom() {
		// Animates from the current offset to the bottom of the range.
		mScroller.startScroll(0, mScrollY, 0, Math.max(0, getScrollRange()) - mScrollY);
		invalidate();
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mScrollListener = onScrollListener;
	}
}
