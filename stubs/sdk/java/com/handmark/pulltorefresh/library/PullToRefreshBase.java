// Stand-in for the pull-to-refresh library's PullToRefreshBase, with the fork's members the app calls (not served on Maven Central): written from the app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view T between a header (revealed by pulling down at its start) and a footer
 * (revealed by pulling up at its end). Releasing a pull past the indicator's height starts a
 * refresh: OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh. The app ends it with
 * onRefreshComplete() or onLoadMoreComplete(boolean).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Refresh callbacks for a pull from the start (down) and from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** With setPullDownToStretch: the pull-down distance (a negative scroll value) and its release. */
    public interface onPullDownListener {
        void onPullDown(int newScrollValue);

        void onPullDownRelease();
    }

    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mPullDownToStretch;
    private onPullDownListener mOnPullDownListener;

    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullingFromEnd;
    private float mInitialX;
    private float mInitialY;
    private int mPullValue;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, false);
        mFooter = new LoadingLayout(context, true);
        mRefreshableView = createRefreshableView(context, attrs);

        int headerSize = mHeader.getContentSize();
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerSize);
        headerParams.topMargin = -headerSize;
        super.addView(mHeader, -1, headerParams);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        int footerSize = mFooter.getContentSize();
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, footerSize);
        footerParams.bottomMargin = -footerSize;
        super.addView(mFooter, -1, footerParams);
    }

    /** Creates the wrapped view; attrs are those of this view's layout element. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * When stretch is true a pull down no longer reveals the header: its distance goes to
     * listener.onPullDown and the release to onPullDownRelease (a refresh still starts when the
     * pull went past the header's height and a refresh listener is set).
     */
    public void setPullDownToStretch(boolean stretch, onPullDownListener listener) {
        mPullDownToStretch = stretch;
        mOnPullDownListener = listener;
    }

    /** Height in pixels of the footer shown while loading more. */
    public int getFooterSize() {
        return mFooter.getContentSize();
    }

    /** Shows the header refreshing and calls onPullDownToRefresh. */
    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Refreshes from the start; doScroll false leaves the header hidden. */
    public void setRefreshing(boolean doScroll) {
        startRefreshing(false, doScroll);
    }

    /** Shows the footer loading and calls onPullUpToRefresh (the app's auto load-more). */
    public void setRefreshingFromBottom() {
        startRefreshing(true, true);
    }

    /** Ends a refresh or load-more and hides the indicator. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.reset();
        mFooter.reset();
        scrollTo(0, 0);
    }

    /** Ends a load-more; hasMore false leaves the footer saying there is nothing more. */
    public void onLoadMoreComplete(boolean hasMore) {
        onRefreshComplete();
        if (!hasMore) {
            mFooter.noMoreData();
        }
    }

    private void startRefreshing(boolean fromEnd, boolean show) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        LoadingLayout indicator = fromEnd ? mFooter : mHeader;
        indicator.refreshing();
        if (show && (fromEnd || !mPullDownToStretch)) {
            scrollTo(0, fromEnd ? mFooter.getContentSize() : -mHeader.getContentSize());
        } else {
            scrollTo(0, 0);
        }
        if (mOnRefreshListener2 != null) {
            if (fromEnd) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialX = event.getX();
            mInitialY = event.getY();
            mBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && !mBeingDragged) {
            checkDragStart(event);
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                return !mRefreshing && mMode != Mode.DISABLED
                        && ((mMode.canPullStart() && isReadyForPullStart())
                        || (mMode.canPullEnd() && isReadyForPullEnd()));
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkDragStart(event);
                }
                if (mBeingDragged) {
                    pull(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    release();
                    return true;
                }
                return false;
            default:
                return mBeingDragged;
        }
    }

    private void checkDragStart(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return;
        }
        float dy = event.getY() - mInitialY;
        float dx = event.getX() - mInitialX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.canPullStart() && isReadyForPullStart()) {
            mPullingFromEnd = false;
            mBeingDragged = true;
        } else if (dy < 0 && mMode.canPullEnd() && isReadyForPullEnd()) {
            mPullingFromEnd = true;
            mBeingDragged = true;
        }
    }

    private void pull(float y) {
        LoadingLayout indicator;
        if (mPullingFromEnd) {
            mPullValue = Math.round(Math.max(mInitialY - y, 0) / FRICTION);
            indicator = mFooter;
        } else {
            mPullValue = Math.round(Math.min(mInitialY - y, 0) / FRICTION);
            indicator = mHeader;
        }
        if (!mPullingFromEnd && mPullDownToStretch) {
            if (mOnPullDownListener != null) {
                mOnPullDownListener.onPullDown(mPullValue);
            }
        } else {
            scrollTo(0, mPullValue);
        }
        indicator.pulled(Math.abs(mPullValue) >= indicator.getContentSize());
    }

    private void release() {
        LoadingLayout indicator = mPullingFromEnd ? mFooter : mHeader;
        boolean past = Math.abs(mPullValue) >= indicator.getContentSize();
        mPullValue = 0;
        if (!mPullingFromEnd && mPullDownToStretch && mOnPullDownListener != null) {
            mOnPullDownListener.onPullDownRelease();
        }
        if (past && mOnRefreshListener2 != null) {
            startRefreshing(mPullingFromEnd, true);
        } else {
            indicator.reset();
            scrollTo(0, 0);
        }
    }
}
