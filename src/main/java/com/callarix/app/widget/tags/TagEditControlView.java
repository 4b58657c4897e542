/*
 * A ViewGroup with a single TagMarkView child that it places from the entity's fractional center
 * and lets the user drag, tap or long-press, or tap empty space. onMeasure turns the stored
 * fractions into a pixel top-left corner through the child. onLayout clamps that corner into
 * bounds. Dragging shifts the corner, clamps it and writes the new fractions back into the entity.
 * While the tag is held, the nearest LoopViewPager ancestor is made non-scrollable until up or
 * cancel. A long press is detected only on move events, by comparing the time since down with the
 * system long-press timeout.
 */
package com.callarix.app.widget.tags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.callarix.R;
import com.callarix.app.widget.pageView.LoopViewPager;
import com.callarix.widget.tags.TagMarkView;

public class TagEditControlView extends ViewGroup
{
	public static final String TAG = TagEditControlView.class.getSimpleName();

	/**
	 * Last position gives per-move drag deltas, the down position is used for the slop test, and
	 * the down timestamp for long-press timing.
	 */
	private int mLastTouchX;
	private int mLastTouchY;
	private int mDownTouchX;
	private int mDownTouchY;
	private int mTouchSlop;
	private long mDownTimestamp;

	private TagDataEntity entity;
	private TagMarkView mTagMarkView;

	// 标签左上角在控件内的坐标
	private int tagLeft;
	private int tagTop;
	
	/**
	 * Fractional center of the tag; set from the entity the first time setTag runs and recomputed
	 * by updateCenterXY after a drag.
	 */
	private float posCenterX = 0;
	private float posCenterY = 0;

	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent; while this or isDrag is true every event is
	 * intercepted, until up or cancel clears both.
	 */
	private boolean isHitTag = false; // true:在贴纸区域内
	private boolean isDrag = false; // true, 已经拖动, false, 还没拖动
	/**
	 * Keeps the long-press listener to one call per gesture.
	 */
	private boolean mLongPressFired = false;

	private OnTagLongPressListener mLongPressListener;
	private OnTagClickListener mTagClickListener;
	private OnEmptyClickListener mEmptyClickListener;

	public TagEditControlView(Context context) { super(context);init();}
	public TagEditControlView(Context context, AttributeSet attrs){super(context, attrs);init();}
	public TagEditControlView(Context context, AttributeSet attrs, int defStyle){super(context, attrs, defStyle);init();}

	private static boolean isLongPress(long downTime) {
		// Milliseconds since the down event, compared with the platform long-press timeout.
		int intervalTime = (int) (System.currentTimeMillis() - downTime);
		return intervalTime >= ViewConfiguration.getLongPressTimeout();
	}

	private void init() 
	{
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mTagMarkView = new TagMarkView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Goes through super.addView to add the only child, sized to wrap its content.
		super.addView(mTagMarkView, params);
	}

	public void setTag(String mPicPath,final TagDataEntity entity) 
	{
		if (entity == null) {
			// A null entity hides the mark and drops the held entity, so measuring, layout and hit
			// tests skip the tag.
			removeTagView();
		} else {
			// The first entity is kept by reference and seeds the center fractions; a later,
			// different entity only has its values copied into the held one, so posCenterX/Y are
			// not refreshed here.
			if (this.entity == null) {
				this.entity = entity;
				this.posCenterX = entity.getPosition().x;
				this.posCenterY = entity.getPosition().y;
			} else if (this.entity != entity) {
				this.entity.copy(entity);
			}

			mTagMarkView.setVisibility(View.VISIBLE);
			mTagMarkView.startAnimation();
			mTagMarkView.setTag(entity);
		}
	}

	public TagDataEntity getTagDataEntity() {
		return entity;
	}
	

	/**
	 * Refreshes the fractions from the current top-left before returning them as a new point.
	 */
	private PointF getCenterPos() {
		updateCenterXY();
		return new PointF(posCenterX, posCenterY);
	}


	public void removeTagView() {
		mTagMarkView.setTag(null);
		mTagMarkView.setVisibility(View.INVISIBLE);
		entity = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

		if (entity != null) 
		{
			// For example, a measured width of 1000 and posCenterX of 0.75 give centerX = 750.
			float centerX = getMeasuredWidth() * posCenterX;
			float centerY = getMeasuredHeight() * posCenterY;

			mTagMarkView.measure(widthMeasureSpec, heightMeasureSpec);
			// The child converts the center point to its top-left corner; the int casts truncate.
			PointF point = mTagMarkView.getTopPointFromCenter(centerX, centerY);
			tagLeft = (int) point.x;
			tagTop = (int) point.y;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Clamping before every layout keeps the tag inside the container even when the stored
		// fractions would push it out.
		if (entity != null) { // 更新并保证边界值
			adjustLeftTop();
			mTagMarkView.layout(
					tagLeft, 
					tagTop,
					tagLeft + mTagMarkView.getMeasuredWidth(),
					tagTop + mTagMarkView.getMeasuredHeight());
		}
	}

	private void adjustLeftTop() 
	{
		int width = mTagMarkView.getMeasuredWidth();
		int height = mTagMarkView.getMeasuredHeight();

		int right = getMeasuredWidth();
		// The lower limit is raised by a dimension resource, so the tag stops that far above the
		// bottom edge.
		int bottom = getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.edit_pic_mark_bound_bottom);

		// For example, with a right edge of 1000, a tag width of 200 and tagLeft 900, the tag is
		// moved to 800; a tag wider than the container gets a negative left.
		if (tagLeft < 0) {
			// 超出左边界则贴左边
			tagLeft = 0;
		} else if (tagLeft + width > right) {
			// 超出右边界则贴右边
			tagLeft = right - width;
		}

		if (tagTop < 0) {
			// 超出上边界则贴上边
			tagTop = 0;
		} else if (tagTop + height > bottom) {
			tagTop = bottom - height;
		}
	}

	/**
	 * 根据左上角坐标，更新中心点比例
	 */
	public void updateCenterXY() 
	{
		if (entity != null) 
		{
			PointF point = mTagMarkView.getCenterFromTop(tagLeft, tagTop);
			// Divides by the laid-out size; a center x of 750 in a 1000 px wide view stores 0.75.
			posCenterX = point.x / getWidth();
			posCenterY = point.y / getHeight();

			// Writing into the entity keeps the dragged position with the data, including when it
			// is parceled.
			entity.updatePosition(posCenterX, posCenterY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		boolean intercept;
		// When no gesture is active, only a down on the tag starts interception; once a tag
		// gesture is active, every event is taken so the drag is not lost to children.
		if (!isDrag && !isHitTag) 
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN) 
			{
				isHitTag = isHitTagMarkView(x, y);
				// Stops the pager from scrolling while the tag is held, so horizontal drags move
				// the tag and not the page.
				if (isHitTag)  enableLoopViewInterceptEvent(false);
				intercept = isHitTag;
			} else {
				intercept = super.onInterceptTouchEvent(ev);
			}
		} else {
			intercept = true;
		}
		return intercept;
	}

	// 标签是否被选中
	private boolean isHitTagMarkView(int x, int y) 
	{
		boolean isHittingTagMarkView = false;
		if (entity != null) {
			// Hit box is the child's laid-out size placed at the current top-left.
			Rect rect = new Rect(tagLeft, tagTop, tagLeft + mTagMarkView.getWidth(), tagTop + mTagMarkView.getHeight());
			isHittingTagMarkView = rect.contains(x, y);
		}
		
		return isHittingTagMarkView;
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		Log.d("Test", "ouTouch:"+x+","+y+","+event.getAction());
		// Returning true below keeps the gesture coming here, so the down state recorded here
		// serves the later move and up.
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = x;
			mDownTouchX = x;
			mLastTouchY = y;
			mDownTouchY = y;
			mDownTimestamp = System.currentTimeMillis();
			mLongPressFired = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动大于阈值
			int delatX = x - mDownTouchX;
			int delatY = y - mDownTouchY;
			// Distance from the down point on the larger axis; dx 5, dy -12 give 12, and a value
			// above the slop starts dragging.
			int delta = Math.max(Math.abs(delatX), Math.abs(delatY));
			if (delta > mTouchSlop && isHitTag) {
				isDrag = true;
				// Moves by the change since the previous event, not since down, so the tag follows
				// the finger step by step.
				moveTag(x - mLastTouchX, y - mLastTouchY); // 拖动

			} 
			// 按着时间超过阈值
			else if (!isDrag && isHitTag && !mLongPressFired && isLongPress(mDownTimestamp) && mLongPressListener != null) 
			{
				mLongPressFired = true;
				mLongPressListener.onTagLongPress();
			}
			mLastTouchX = x;
			mLastTouchY = y;
			break;

		case MotionEvent.ACTION_UP:
			// Falls through into the cancel branch so up also resets the gesture state.
			touchUp();
		case MotionEvent.ACTION_CANCEL:
			// 重置状态并恢复LoopViewPager的拦截
			isDrag = false;
			isHitTag = false;
			mLastTouchX = 0;
			mLastTouchY = 0;
			// Gives scrolling back to the pager at the end of every gesture.
			enableLoopViewInterceptEvent(true);
			break;

		default:
			break;
		}

		return true;
	}
	
	private void moveTag(int deltaX, int delatY) {
		tagLeft += deltaX;
		tagTop += delatY;
		adjustLeftTop();
		// After clamping, stores the new fractional center in the entity and lays the child out
		// directly, without a full layout pass.
		updateCenterXY();
		mTagMarkView.layout(tagLeft, tagTop,
				tagLeft + mTagMarkView.getMeasuredWidth(),
				tagTop + mTagMarkView.getMeasuredHeight());
	}

	private void touchUp()
	{
		if (!isDrag) // 不是拖动的话，长按或单击
		{
			if (isHitTag) // 点中了贴纸
			{
				// A tap counts only if released before the long-press timeout; a long hold with no
				// move event fires neither listener.
				if (!isLongPress(mDownTimestamp) && mTagClickListener != null) {
					mTagClickListener.onTagClick();
				}

			} else if (mEmptyClickListener != null) { // 未点中贴纸，单击了空白地方
				mEmptyClickListener.onEmptyClick();
			}
		}
	}

	private boolean enableLoopViewInterceptEvent(boolean enable) 
	{
		ViewParent parent = getParent();
		// Walks up the ancestors until a LoopViewPager is found; if the walk runs past the root
		// without finding one, it returns false and changes nothing.
		while (parent instanceof LoopViewPager == false) {
			parent = parent.getParent();
			if (parent == null) {
				break;
			}
		}
		if (parent == null) {
			return false;
		} else {
			LoopViewPager pager = (LoopViewPager) parent;
			pager.setScrollable(enable);
			return true;
		}
	}

	public void setLongPressListener(OnTagLongPressListener l) {
		this.mLongPressListener = l;
	}

	public void setTagClickListener(OnTagClickListener l) {
		this.mTagClickListener = l;
	}

	public void setEmptyClickListener(OnEmptyClickListener l) {
		mEmptyClickListener = l;
	}

	public interface OnTagLongPressListener {
		public void onTagLongPress();
	}

	public interface OnTagClickListener {
		public void onTagClick();
	}

	public interface OnEmptyClickListener {
		public void onEmptyClick();
	}
}
