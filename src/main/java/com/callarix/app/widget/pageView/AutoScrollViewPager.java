package com.callarix.app.widget.pageView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval, going back to the first after the last.
 * {@link #enableAutoScroll(boolean)} turns the feature on or off and marks the pager activated
 * while it is on; start/stopAutoScroll pause and resume it, and a touch pauses it until the
 * finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 3000;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mRunning;
    private boolean mTouchPaused;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                // Back to the first page without sliding across all the others.
                setCurrentItem(next >= count ? 0 : next, next < count);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void enableAutoScroll(boolean enable) {
        setActivated(enable);
        if (enable) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
        mRunning = true;
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mRunning = false;
        mTouchPaused = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isActivated()) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                boolean running = mRunning;
                stopAutoScroll();
                mTouchPaused = running;
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && mTouchPaused) {
                mTouchPaused = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, mInterval);
        }
    }
}
