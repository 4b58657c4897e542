/*
 * Draws a single horizontal indicator line under a row of equal-width tabs and slides it to the
 * selected tab. The content width (view width minus horizontal padding) is split into lineCount
 * slots. In MEASURE_BY_VIEW mode the line fills its slot less linePadding on each side; in
 * MEASURE_BY_SET mode it keeps a fixed lineWidth centred in the slot. setup recomputes width and
 * start x from the current size, running at construction, on size change and when mode, padding or
 * count change. setCurrentPosition animates the "startX" property from the old position to the new
 * one.
 */
package com.callarix.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.callarix.R;

public class TabSelectView extends View {
    public static String TAG = TabSelectView.class.getSimpleName();

    public static final int MEASURE_BY_SET = 0;
    public static final int MEASURE_BY_VIEW = 1;

    /**
     * This is a color resource id, not a color; the attribute constructor resolves it through
     * getResources for the default.
     */
    private static final int DEFAULT_LINE_COLOR = R.color.green;
    /**
     * Attribute defaults are raw pixel values and a plain slot count.
     */
    private static final int DEFAULT_LINE_HEIGHT = 2;
    private static final int DEFAUTL_LINE_PADDING = 5;
    private static final int DEFAUTL_LINE_COUNT = 2;

    private int mLineColor = DEFAULT_LINE_COLOR;
    private int mLineHeight = DEFAULT_LINE_HEIGHT;
    private int mLinePadding = DEFAUTL_LINE_PADDING;
    private int mLineCount = DEFAUTL_LINE_COUNT;

    private int mCurrentPosition = 0;

    private Paint bgPaint = new Paint();
    private Paint linePaint = new Paint();

    private int mStartX = 0;
    private int mStartY = 0;
    private int mHeight = 0;
    private int mWidth = 0;
    private int mLineWidth = 0;
    private int mContentWidth = 0;

    private int mMeasureWidthType = MEASURE_BY_VIEW;
    
    private int mAnimationTime = 200;

    public TabSelectView(Context context) {
        super(context);
        init();
    }

    public TabSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every attribute is read once and the TypedArray is recycled before init, so the paint is
        // configured with the resolved color and height.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tabSelectView,
                defStyle, 0);
        mLineColor = typedArray.getColor(R.styleable.tabSelectView_lineColor,
                getResources().getColor(DEFAULT_LINE_COLOR));
        mLineHeight = typedArray.getDimensionPixelOffset(R.styleable.tabSelectView_lineHeight,
                DEFAULT_LINE_HEIGHT);
        mLineCount = typedArray
                .getInteger(R.styleable.tabSelectView_lineCount, DEFAUTL_LINE_COUNT);
        mLinePadding = typedArray.getDimensionPixelOffset(R.styleable.tabSelectView_linePadding,
                DEFAUTL_LINE_PADDING);
        mLineWidth = typedArray.getDimensionPixelOffset(R.styleable.tabSelectView_lineWidth, 0);
        mMeasureWidthType = typedArray.getInteger(R.styleable.tabSelectView_measureWidthType,
                MEASURE_BY_VIEW);
        typedArray.recycle();

        init();
    }

    public int getMeasureWidthType() {
        return mMeasureWidthType;
    }

    /**
     * Switching to MEASURE_BY_SET while the line width is 0 or less makes setup throw.
     */
    public void setMeasureWidthType(int measureWidthType) {
        this.mMeasureWidthType = measureWidthType;
        setup();
    }
    
    public void setAnimationTime(int animationTime) {
        this.mAnimationTime = animationTime;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
        linePaint.setColor(mLineColor);
        invalidate();
    }

    public int getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.mLineHeight = lineHeight;
    }

    public int getLinePadding() {
        return mLinePadding;
    }

    public void setLinePadding(int linePadding) {
        this.mLinePadding = linePadding;
        setup();
    }

    public int getLineCount() {
        return mLineCount;
    }

    public void setLineCount(int lineCount) {
        this.mLineCount = lineCount;
        setup();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        // Width and height are refreshed here, but the slot math below uses mContentWidth as
        // computed by the last setup call.
        this.mHeight = getHeight();
        this.mWidth = getWidth();
        int oldStartX = 0;
        int oldPosition = this.mCurrentPosition;
        this.mCurrentPosition = currentPosition;
        if (mMeasureWidthType == MEASURE_BY_VIEW) {
            // Example: content width 300, 3 slots, padding 5; moving from tab 0 to tab 2 slides
            // the start x from 0*100+5 = 5 to 2*100+5 = 205.
            oldStartX = mContentWidth / mLineCount * oldPosition + mLinePadding;
            mStartX = mContentWidth / mLineCount * mCurrentPosition + mLinePadding;
        } else if (mMeasureWidthType == MEASURE_BY_SET) {
            // Centring example: slot 100 and fixed line width 40 put tab 1's start at 100 + (50 -
            // 20) = 130.
            oldStartX = mContentWidth / mLineCount * oldPosition + 
            		(mContentWidth / mLineCount / 2 - mLineWidth / 2);
            mStartX = mContentWidth / mLineCount * mCurrentPosition + 
            		(mContentWidth / mLineCount / 2 - mLineWidth / 2);
        }

        // The slide is animated only when the new start is not negative.
        if (mStartX >= 0) {
            // Animates "startX" over mAnimationTime ms, 200 by default, so the line is redrawn at
            // each intermediate x.
            ObjectAnimator.ofInt(this, "startX", oldStartX, mStartX).setDuration(mAnimationTime)
                    .start();
        }
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.mLineWidth = lineWidth;
        invalidate();
    }

    // for animation
    @SuppressWarnings("unused")
    private void setStartX(int startX) {
        // Each animation step stores the x and posts a redraw; postInvalidate may be called from
        // any thread.
        this.mStartX = startX;
        this.postInvalidate();
    }

    private void init() {
        linePaint.setAntiAlias(true);
        linePaint.setColor(mLineColor);
        linePaint.setStyle(Paint.Style.FILL); // fill
        linePaint.setStrokeWidth(mLineHeight); // 改变画笔的粗细

        setup();
    }

    private void setup() {
        // Before the first layout getWidth is 0, so the content width here can even be negative;
        // onSizeChanged runs setup again once real dimensions exist.
        mHeight = getHeight();
        mWidth = getWidth();
        mContentWidth = mWidth - this.getPaddingLeft() - this.getPaddingRight();
        if (mMeasureWidthType == MEASURE_BY_VIEW) {
            mLineWidth = mContentWidth / mLineCount - mLinePadding * 2;
            mStartX = mContentWidth / mLineCount * mCurrentPosition + mLinePadding;
        } else if (mMeasureWidthType == MEASURE_BY_SET) {
            // The check runs on every setup, including the constructor's, so inflating in
            // MEASURE_BY_SET mode without a positive lineWidth fails immediately.
            if (mLineWidth <= 0) {
                throw new RuntimeException(TabSelectView.class.getSimpleName()
                        + " error:you must set lineWidth larger than 0 when you set "
                        + "MeasureWidthType is MEASURE_BY_SET");
            } else {
                // Integer division truncates: content 301 over 3 slots gives slots of 100, leaving
                // one pixel unused at the right.
                mStartX = mContentWidth / mLineCount * mCurrentPosition + 
                		mContentWidth / mLineCount / 2 - mLineWidth / 2;
            }

        }
        // The line is drawn at the top padding; its stroke is centred on that y, spreading half
        // its thickness above and half below.
        mStartY = this.getPaddingTop();
        invalidate();
    }

    /**
     * 像素转换为dip
     */
    private int px2dp(int px) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(mStartX, mStartY, mStartX + mLineWidth, mStartY, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height ignores the parent's height spec and is always the line height plus vertical
        // padding, e.g. 2 + 4 + 4 = 10 px; width takes the spec's size as given.
        int measureHeight = mLineHeight + this.getPaddingTop() + this.getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes line geometry for the new size; without this the constructor's zero-width
        // setup would stay in effect.
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

}
