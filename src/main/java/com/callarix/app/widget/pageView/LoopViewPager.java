package com.callarix.app.widget.pageView;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager whose pages wrap around: swiping past the last page shows the first and the other way
 * round. With two or more pages the given adapter is shown through {@link LoopAdapter}, which adds
 * a copy of the last page in front and of the first page behind; when the pager settles on a copy
 * it jumps without animation to the real page. Positions seen from outside (getCurrentItem,
 * setCurrentItem, page change listeners, getAdapter) are always those of the given adapter.
 * Swiping can be switched off with {@link #setScrollable(boolean)}.
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapter mLoopAdapter;
    private boolean mScrollable = true;
    private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
    private OnPageChangeListener mSingleListener;
    private int mLastReal = -1;
    private boolean mWasLooping;

    /**
     * When the adapter starts looping, moves from the copy page at 0 to the real first page.
     */
    private final DataSetObserver mLoopObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            boolean looping = mLoopAdapter != null && mLoopAdapter.isLooping();
            if (looping && !mWasLooping) {
                LoopViewPager.super.setCurrentItem(mLoopAdapter.toInner(LoopViewPager.super.getCurrentItem()), false);
            }
            mWasLooping = looping;
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(mInnerListener);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mLoopAdapter != null) {
            mLoopAdapter.detach();
        }
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        mLastReal = -1;
        super.setAdapter(mLoopAdapter);
        if (mLoopAdapter != null) {
            mLoopAdapter.registerDataSetObserver(mLoopObserver);
        }
        mWasLooping = mLoopAdapter != null && mLoopAdapter.isLooping();
        setCurrentItem(0, false);
    }

    /**
     * The adapter given to {@link #setAdapter(PagerAdapter)}, not the looping wrapper.
     */
    @Override
    public PagerAdapter getAdapter() {
        return mLoopAdapter == null ? null : mLoopAdapter.mReal;
    }

    @Override
    public int getCurrentItem() {
        int inner = super.getCurrentItem();
        return mLoopAdapter == null ? inner : mLoopAdapter.toReal(inner);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int inner = mLoopAdapter == null ? item : mLoopAdapter.toInner(item);
        super.setCurrentItem(inner, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mSingleListener = listener;
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    private List<OnPageChangeListener> listeners() {
        List<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>(mListeners);
        if (mSingleListener != null) {
            all.add(0, mSingleListener);
        }
        return all;
    }

    /**
     * Turns the wrapper's positions into the real adapter's before telling the listeners, and
     * moves from a copy page to its real page once the pager comes to rest there.
     */
    private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mLoopAdapter == null) {
                return;
            }
            int real = mLoopAdapter.toReal(position);
            // The copy in front of the first page stands for the last one; from the last real
            // page on, the scroll is reported as resting so listeners never see an index past
            // the end.
            if (mLoopAdapter.isLooping() && real == mLoopAdapter.getRealCount() - 1) {
                positionOffset = 0;
                positionOffsetPixels = 0;
            }
            for (OnPageChangeListener l : listeners()) {
                l.onPageScrolled(real, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mLoopAdapter == null) {
                return;
            }
            int real = mLoopAdapter.toReal(position);
            if (real == mLastReal) {
                return;
            }
            mLastReal = real;
            for (OnPageChangeListener l : listeners()) {
                l.onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mLoopAdapter != null && state == SCROLL_STATE_IDLE && mLoopAdapter.isLooping()) {
                int inner = LoopViewPager.super.getCurrentItem();
                int count = mLoopAdapter.getCount();
                if (inner == 0 || inner == count - 1) {
                    LoopViewPager.super.setCurrentItem(mLoopAdapter.toInner(mLoopAdapter.toReal(inner)), false);
                }
            }
            for (OnPageChangeListener l : listeners()) {
                l.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Shows the real adapter's pages with one extra page at each end when it has two or more.
     */
    static class LoopAdapter extends PagerAdapter {
        final PagerAdapter mReal;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            mReal = real;
            mReal.registerDataSetObserver(mObserver);
        }

        void detach() {
            mReal.unregisterDataSetObserver(mObserver);
        }

        int getRealCount() {
            return mReal.getCount();
        }

        boolean isLooping() {
            return getRealCount() > 1;
        }

        int toReal(int inner) {
            int count = getRealCount();
            if (count <= 1) {
                return inner;
            }
            int real = (inner - 1) % count;
            return real < 0 ? real + count : real;
        }

        int toInner(int real) {
            return isLooping() ? real + 1 : real;
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mReal.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mReal.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mReal.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mReal.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mReal.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mReal.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are looked up again after a change, since the copies shift with the count.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mReal.getPageTitle(toReal(position));
        }

        @Override
        public float getPageWidth(int position) {
            return mReal.getPageWidth(toReal(position));
        }

        @Override
        public Parcelable saveState() {
            return mReal.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mReal.restoreState(state, loader);
        }
    }
}
