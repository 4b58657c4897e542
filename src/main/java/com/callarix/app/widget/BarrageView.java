/*
 * Scrolls adapter-supplied views upward one at a time from the bottom-right corner, pausing before
 * each step. A data change removes all children and adds a new view per adapter item; the next
 * onLayout then positions them and starts the loop. Each step is an AnimatorSet that runs an 800
 * ms idle animator and then an 800 ms shift by the next child's height. The shared listener then
 * reveals the next child and either plays the next step or, once every child has passed the top,
 * waits 5 seconds and restarts. close stops the loop and removes the children; open adds them
 * again.
 */
package com.callarix.app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.callarix.R;

/**
 * BarrageView means bullet screen
 */
public class BarrageView extends FrameLayout implements View.OnClickListener {

    private AnimatorSet animSet;
    
    /**
     * Index of the newest revealed child; each scroll step moves children 0 through showedIndex.
     */
    private int showedIndex = 0;
    
    /**
     * Children that reached the top and were hidden this pass; when it equals the child count, the
     * pass is over.
     */
    private int finishCount = 0;
    
    private View newShowed;
    
    private final long itemDuration = 800;
    
    private boolean isClosed;
    
    /**
     * Set when children are rebuilt; onLayout lays them out and starts the animation only while
     * this is set, then clears it.
     */
    private boolean mDataChanged;
    
    private BaseAdapter mAdapter;
    
    private DisplayMetrics dm;

    private ValueAnimator retryAnim;
    
    private OnItemClickListener mOnItemClickListener;
	
	private DataSetObserver mDataObserver;
	
    public interface OnItemClickListener {
        void onItemClicked(int pos);
    }
    
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener(){

		@Override
		public void onAnimationStart(Animator animation) {

		}

		// Set by onAnimationCancel, which the framework calls before onAnimationEnd when an
		// animator is cancelled.
		private boolean cancelled;

		@Override
		public void onAnimationEnd(Animator animation) {
			// A cancelled animation does not advance or restart the loop.
			if(cancelled) {
				cancelled = false;
				return;
			}
			if(finishCount < getChildCount()) {
				showedIndex += 1;
				// Clamped to the last child: with 3 children showedIndex stays 2 and the same
				// child is shown again.
				if(showedIndex >= getChildCount()) {
					showedIndex = getChildCount() - 1;
				}
				newShowed = getChildAt(showedIndex);
				if(newShowed != null) {
					newShowed.setVisibility(View.VISIBLE);
				}
			}
			
			// Closing stops the loop here; otherwise it takes another step or, once all children
			// have finished, starts the 5-second retry.
			if(!isClosed) {
				if(finishCount < getChildCount()) {
					playAnim();
				}else {
					startRetry();
				}
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
		
	};
    
	public BarrageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDataObserver = new DataSetObserver(){

			@Override
			public void onChanged() {
				
				// Uses the same monitor as the synchronized startDanmuAnimation and reset.
				synchronized(BarrageView.this) {
					mDataChanged = true;
					if(animSet != null ) {
						animSet.cancel();
					}
					if(retryAnim != null) {
						retryAnim.cancel();
					}
					// Old children are removed before the adapter's views are added, so items are
					// never duplicated.
					reset();
					drawViews();
				}
			}

			@Override
			public void onInvalidated() {
				// Clears the children without adding new ones; nothing shows until a later
				// onChanged or open.
				reset();
				invalidate();
				requestLayout();
				
			}
			
		};
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Without a data change the layout pass leaves children where the scroll animation moved
		// them.
		if (mDataChanged) {
			layoutChildren();
		}

		mDataChanged = false;
	}

	private void layoutChildren() {

		final int count = getChildCount();

		if (count > 0) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// A null tag marks the child as not yet finished, so each child fades out and is
				// counted once per pass.
				child.setTag(R.id.tag,null);
				
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				// Each child is anchored bottom-right: in a 300x200 view a 100x40 child gets (200,
				// 160, 300, 200).
				int l = width - childWidth;
				int t = height - childHeight;

				int r = l + child.getMeasuredWidth();
				int b = t + child.getMeasuredHeight();

				child.layout(l, t, r, b);
				
				if(i != 0) {
					child.setVisibility(View.GONE);
				}
			}

			// Reached from onLayout and from the retry wait, so each call restarts the pass from
			// the first child.
			startDanmuAnimation();
		}
	}
	
	private synchronized void startDanmuAnimation() {
		
		showedIndex = 0;
		finishCount = 0;
		
		newShowed = null;
		newShowed = getChildAt(showedIndex);
		// Not null here because layoutChildren only calls this when count > 0.
		newShowed.setVisibility(View.VISIBLE);
		
		playAnim();
	}

	private void playAnim() {
		
		// The scroll distance is the next child's height, making room for that child; at the last
		// child its own height is used.
		int measureIndex = showedIndex + 1;
		if(measureIndex >= getChildCount()){
			measureIndex = getChildCount() - 1;
		}	
		View boundView = getChildAt(measureIndex);
		if(boundView == null) return;
		
		int moveBound = boundView.getMeasuredHeight();
		
		ValueAnimator anim = ValueAnimator.ofInt(0, moveBound);
		anim.setDuration(itemDuration);
		
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

			private int mLastValue = 0;
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			
				int value = (Integer)animation.getAnimatedValue();
				// The animator reports absolute values, so each frame moves by the difference:
				// values 0, 15, 40 move 15 then 25 px.
				int moveY = value - mLastValue;
				mLastValue = value;
				
				for(int i = 0; i <= showedIndex; i++) {
					
					View child = getChildAt(i);
					
					if(child == null) {
						break;
					}
					
					int top = child.getTop() - moveY;
					
					// A child is moved while its new top stays positive; once it would reach the
					// top edge it is hidden instead of being moved.
					if(top > 0) {
						
						int left = child.getLeft();
						int right = child.getRight();
						int bottom = top + child.getMeasuredHeight();
						child.layout(left, top , right , bottom);
						
					}else {
						
						if(child.getTag(R.id.tag) == null) {
							
							child.setVisibility(View.GONE);
							AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
							alpha.setDuration(itemDuration);
							child.startAnimation(alpha);
							
							// The true tag keeps this branch from running again for the same child
							// in this pass.
							child.setTag(R.id.tag, true);
							
							finishCount += 1;
						}
					}
				}
			}
		});
		
		anim.addListener(animatorListener);
		
		// 空动画, 用作每次滚动前的停顿
		ValueAnimator anim2 = ValueAnimator.ofInt(0, (int) itemDuration);
		anim2.setDuration(itemDuration);
		
		// Only one set runs at a time; any previous set is cancelled before the new one starts.
		if(animSet != null) {
			animSet.cancel();
		}
		
		animSet = new AnimatorSet();
		animSet.play(anim2);
		// The listener is on the scroll animator, so the loop advances only after both the pause
		// and the scroll.
		animSet.play(anim).after(anim2);
		animSet.start();
		
	}

	private void drawViews() {
		if(mAdapter != null) {
			int len = mAdapter.getCount();
			if(len > 0) {
				for(int i = 0; i < len; i++) {
					// Passing no convertView gives every item a fresh view.
					View child = mAdapter.getView(i, null, this);
					FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
					
					if (params == null)
						params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					
					if(dm == null) {
						dm = getResources().getDisplayMetrics();
					}
					
					// The left margin is 40% of the screen width, e.g. 432 px on a 1080 px wide
					// screen.
					params.leftMargin = (int)(dm.widthPixels * 0.4f);
					child.setLayoutParams(params);
					child.setOnClickListener(this);
					addView(child);
				}
			}
		}
	}
    
    public void close() {
    	// onAnimationEnd checks this flag and stops scheduling further steps.
    	isClosed = true;
    	if(animSet != null) {
    		animSet.cancel();
    	}
    	reset();
    	setVisibility(View.GONE);
    }
    
    public void open() {
    	isClosed = false;
    	setVisibility(View.VISIBLE);
    	// The re-added views are laid out, and the loop restarted, by the next onLayout.
    	mDataChanged = true;
    	if(retryAnim != null) {
    		retryAnim.cancel();
    	}
    	drawViews();
    }
    
    public void setAdapter(BaseAdapter adapter) {

		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
	
		mAdapter = adapter;

		// The adapter must not be null; children are built at once through onChanged.
		mAdapter.registerDataSetObserver(mDataObserver);
		
		mDataObserver.onChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }
    
    private void startRetry() {
		if(retryAnim != null) {
			retryAnim.cancel();
		}
		
		retryAnim = ValueAnimator.ofInt(0,1);
		// After this 5-second wait, layoutChildren puts every child back at the bottom and replays
		// from the first.
		retryAnim.setDuration(5000);
		
		retryAnim.addListener(new Animator.AnimatorListener() {
			private boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled wait does not replay.
				if(!cancelled) {
					layoutChildren();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		retryAnim.start();
	}
	
	private synchronized void reset() {
		removeAllViews();
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// Children are added in adapter order and old ones are removed first, so the child
			// index matches the adapter position.
			mOnItemClickListener.onItemClicked(indexOfChild(v));
		}
	}
}
