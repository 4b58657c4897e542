/*
 * Center-cropped header image darkened by a half-transparent black rectangle over its measured
 * area, which can shrink its height to headHeight in 400 ms. collapse starts a Scroller. Each
 * frame, computeScroll writes the scroller's current y into the layout height and posts another
 * redraw until the scroll finishes. The layout params are cast to RelativeLayout.LayoutParams, so
 * the view must sit in a RelativeLayout.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.callarix.R;

public class GuestUserHeadTopView extends ImageView {
    //头部背景图片宽高比率
    private final float imageRatio = 2.4657533f;

    //覆盖视图

    private Paint overlayPaint;
    //头部高度
    public int headHeight;
    //过渡动画
    private Scroller scroller;

    private Rect bounds;

    public GuestUserHeadTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.CENTER_CROP);

        overlayPaint = new Paint();
        overlayPaint.setColor(0x7f000000);

        // headHeight is the height that collapse animates to.
        headHeight = context.getResources().getDimensionPixelSize(R.dimen.user_center_top_headbg_height);
        scroller = new Scroller(context);
        bounds = new Rect();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns false once the scroll has finished, which ends the cycle of
        // redraws.
        if (scroller.computeScrollOffset()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.height = scroller.getCurrY();
            setLayoutParams(layoutParams);
            this.postInvalidate();
        }
    }

    public void collapse() {
        int startY = getHeight();
        // Negative when the view is taller than headHeight, so the height shrinks; for example,
        // going from 600 to 400 gives dy -200.
        int dy = headHeight - getHeight();
        scroller.startScroll(0, startY, 0, dy, 400);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = getMeasuredWidthAndState();
        int measureHeight = getMeasuredHeightAndState();
        // Sizes the overlay rectangle to the measured view.
        bounds.set(0,0,measureWidth,measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image so that it darkens it.
        canvas.drawRect(bounds, overlayPaint);
    }
}
