package com.callarix.app.widget.picker.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A view that animates its own scroll position. Positions are given like View's scroll values
 * (a positive y moves the content up); each frame hands the subclass the content offset, the
 * negated position, through onScrollTo. When an animation, or the last of a run of steps, ends,
 * the ScrollListener hears onScrollEnd.
 */
public abstract class ScrollableView extends View {

    public interface ScrollListener {
        void onScrollEnd(View v);
    }

    private Scroller mScroller;
    private ScrollListener mScrollListener;
    private final LinkedList<ScrollStep> mSteps = new LinkedList<ScrollStep>();
    private int mPositionX;
    private int mPositionY;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                moveTo(mScroller.getCurrX(), mScroller.getCurrY());
                if (!mScroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            nextStep();
        }
    };

    public ScrollableView(Context context) {
        super(context);
        onInit();
    }

    public ScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit();
    }

    /**
     * Runs from the constructor, before the subclass constructor body.
     */
    protected void onInit() {
        mScroller = new Scroller(getContext());
    }

    /**
     * 当前内容偏移(滚动位置取反)
     */
    public abstract void onScrollTo(int x, int y);

    public void setInterpolator(Interpolator interpolator) {
        mScroller = new Scroller(getContext(), interpolator);
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void redraw() {
        invalidate();
    }

    /**
     * 立即滚动到指定位置(无动画)
     */
    public void doScrollTo(int x, int y) {
        stopScroll();
        moveTo(x, y);
    }

    public void startScrollTo(int startX, int startY, int destX, int destY, int duration) {
        startScrollBy(startX, startY, destX - startX, destY - startY, duration);
    }

    public void startScrollBy(int startX, int startY, int dx, int dy, int duration) {
        stopScroll();
        startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 依次执行各个滚动步骤, 全部完成后通知一次onScrollEnd
     */
    public void runSteps(LinkedList<ScrollStep> steps) {
        stopScroll();
        mSteps.addAll(steps);
        nextStep();
    }

    public void stopScroll() {
        removeCallbacks(mFrame);
        mScroller.forceFinished(true);
        mSteps.clear();
    }

    private void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mPositionX = startX;
        mPositionY = startY;
        mScroller.startScroll(startX, startY, dx, dy, duration);
        postOnAnimation(mFrame);
    }

    private void nextStep() {
        ScrollStep step = mSteps.poll();
        if (step != null) {
            startScroll(mPositionX, mPositionY, step.x - mPositionX, step.y - mPositionY, step.duration);
        } else if (mScrollListener != null) {
            mScrollListener.onScrollEnd(this);
        }
    }

    private void moveTo(int x, int y) {
        mPositionX = x;
        mPositionY = y;
        onScrollTo(-x, -y);
        redraw();
    }
}
