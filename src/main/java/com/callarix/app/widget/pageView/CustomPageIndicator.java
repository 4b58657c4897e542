package com.callarix.app.widget.pageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.callarix.R;

/**
 * Row of dots under a pager, one per page, the current page's dot filled with the selected
 * colour. Works with a {@link LoopViewPager}, which reports the positions of its own adapter.
 */
public class CustomPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mCurrent;
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;

    public CustomPageIndicator(Context context) {
        this(context, null);
    }

    public CustomPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalPaint.setColor(getResources().getColor(R.color.page_indicator_normal));
        mSelectedPaint.setColor(getResources().getColor(R.color.page_indicator_selected));
        mRadius = getResources().getDimension(R.dimen.page_indicator_radius);
        mGap = getResources().getDimension(R.dimen.page_indicator_gap);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrent = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * mRadius * 2
                + Math.max(0, count - 1) * mGap + 0.5f);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 0.5f);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * mRadius * 2 + (count - 1) * mGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * (mRadius * 2 + mGap);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mSelectedPaint : mNormalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrent = mViewPager.getCurrentItem();
            // The page count may have changed with the adapter's data.
            requestLayout();
            invalidate();
        }
    }
}
