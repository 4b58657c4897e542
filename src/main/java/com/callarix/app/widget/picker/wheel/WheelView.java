/*
 * Draws a vertical wheel of adapter text items that the user drags, flings or clicks to pick one.
 * onMeasure fixes the scroll limit, the text baseline and the divider and clip bands. onDraw
 * paints every item three times, shifted by scrollOffset, and clips each later pass to a narrower
 * band around the centre. Touch moves change scrollOffset directly, while release and click start
 * animated scrolls in the ScrollableView base, and onScrollTo writes the positions it receives
 * back into scrollOffset. The selected index is always derived from scrollOffset by rounding to
 * the nearest itemHeight step.
 */
package com.callarix.app.widget.picker.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.callarix.R;
import com.callarix.app.widget.picker.util.ViewHelper;
import com.callarix.app.widget.picker.scroll.ScrollableView;
import com.callarix.app.widget.picker.scroll.ScrollStep;
import com.callarix.app.widget.picker.wheel.adapter.WheelAdapter;

import java.util.LinkedList;

public class WheelView extends ScrollableView implements View.OnClickListener {

    /**
     * Vertical shift added to every item's baseline: 0 puts the first item in the centre band, it
     * goes negative as later items scroll up, and clampScroll keeps it in [-maxScroll,
     * dividerGap].
     */
    private float scrollOffset; // 默认偏移量
    /**
     * Y of the previous touch event, updated for every action, so the first MOVE measures from the
     * DOWN position.
     */
    private float lastY;
    private float textBaseline; // 文字基线起点高度

    private Paint textPaint; // 文字,默认颜色, 原始画笔
    private Paint upperPaint; // 文字,上层颜色
    private Paint lowerPaint; // 文字,下层颜色
    private Paint dividerPaint; // 线画笔 颜色
    private float itemSize; // 文字大小
    private float dividerGap; // 线间距
    private int alignment; // 显示位置
    private float itemHeight; // 每一项文字,占有的高度, 文字高度 + 与上下面文字之间的距离

    private float upperDivider; //居中Item的上边界
    private float lowerDivider; //居中Item的下边界

    /**
     * One itemHeight outside the dividers, so the band between them also covers the items just
     * above and below the centre.
     */
    private float upperClip; // 中间文字上层最高显示
    private float lowerClip; // 中间文字下层最低显示

    private WheelAdapter adapter; // 列表适配器
    /**
     * Total height of all items and the gaps between them, and also the most negative scrollOffset
     * allowed.
     */
    private float maxScroll; // 最大可以滚动的距离

    private VelocityTracker velocityTracker; // 速率追踪器

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * 获取待用的样式属性值
     */
    private void readAttributes(AttributeSet attrs) {
        // The attribute indexes read below come from the wheel styleable; colours default to white
        // and the two dimensions to -1 before scaling.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wheel);
        int color = typedArray.getColor(1, Color.WHITE);
        int upperColor = typedArray.getColor(2, Color.WHITE);
        int lowerColor = typedArray.getColor(3, Color.WHITE);

        itemSize = typedArray.getDimension(5, -1);
        itemSize = ViewHelper.scaleDimension(itemSize);
        int dividerColor = typedArray.getColor(4, Color.WHITE);
        dividerGap = typedArray.getDimension(0, -1);
        dividerGap = ViewHelper.scaleDimension(dividerGap);

        
        // Vertical pitch between consecutive items: with itemSize 40 and dividerGap 20, each item
        // starts 60 pixels below the previous one.
        itemHeight = itemSize + dividerGap;

        alignment = typedArray.getInt(6, -1);
        typedArray.recycle();

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(itemSize);
        textPaint.setColor(color);

        // The upper and lower paints copy size and flags from textPaint and differ only in colour.
        upperPaint = new TextPaint(textPaint);
        lowerPaint = new TextPaint(textPaint);
        upperPaint.setColor(upperColor);
        lowerPaint.setColor(lowerColor);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
    }

    @Override
    protected void onInit() {
        super.onInit();
        setInterpolator(new DecelerateInterpolator()); // 开始快，之后逐渐减速
        setOnClickListener(this);
        // One tracker is kept for the view's lifetime and is fed every event that reaches
        // onTouchEvent.
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * 设置数据列表适配器
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        redraw();
        this.adapter.attach(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the adapter has at least one item. Later passes paint over
        // earlier ones inside their clip, so the centre band shows lowerPaint, the bands one item
        // above and below show upperPaint, and the rest shows textPaint.
        if (adapter != null && adapter.getCount() > 0) {
            // 线
            drawDividers(canvas);

            // 条目
            canvas.save();
            // save/restore undoes the per-item translations that drawItems leaves on the canvas,
            // so each pass starts again from the top.
            drawItems(canvas, textPaint);
            canvas.restore();

            // 上层面
            canvas.save();
            // 指定一个绘画空间
            canvas.clipRect(new Rect(0, (int) upperClip, getMeasuredWidth(), (int) lowerClip));
            drawItems(canvas, upperPaint);
            canvas.restore();

            // 下层
            canvas.save();
            canvas.clipRect(new Rect(0, (int) upperDivider, getMeasuredWidth(), (int) lowerDivider));
            drawItems(canvas, lowerPaint);
            canvas.restore();
        }
    }

    /**
     * 画分割线
     */
    private void drawDividers(Canvas canvas) {
        canvas.drawLine(0, upperDivider, getMeasuredWidth(), upperDivider, dividerPaint);
        canvas.drawLine(0, lowerDivider, getMeasuredWidth(), lowerDivider, dividerPaint);
    }

    /**
     * 画文字
     */
    private void drawItems(Canvas canvas, Paint paint) {
        float maxTextWidth = adapter.getMaxTextWidth(paint); // 文字最大宽度
        int count = adapter.getCount(); // 文字总数量
        int measuredWidth = getMeasuredWidth();
        for (int i = 0; i < count; i++) {
            String itemText = adapter.getItemText(i); // 文字
            float itemTextWidth = paint.measureText(itemText); // 每一项的文字宽度 
            float itemX = computeItemX(maxTextWidth, measuredWidth, itemTextWidth); // 每一项起始X坐标
            // Item i lands at textBaseline + scrollOffset + i * itemHeight, because each loop pass
            // translates the canvas down by one itemHeight.
            canvas.drawText(itemText, itemX, textBaseline + scrollOffset, paint);
            canvas.translate(0, itemHeight); // 移动
        }
    }

    /**
     * 计算文字起始X坐标: 0 表示居中, 其他值按最大文字宽度对齐
     */
    private float computeItemX(float maxTextWidth, int measuredWidth, float textWidth) {
        // Width halves use integer division. Non-zero case example: width 300, maxTextWidth 100
        // and text 60 give 150 - 50 + 100 - 60 = 140, so the text ends at 200, the right edge of a
        // 100-wide block centred in the view; padding shifts both cases by left minus right.
        if (alignment == 0) {
            return measuredWidth / 2 - textWidth / 2 + getPaddingLeft() - getPaddingRight();
        } else {
            return measuredWidth / 2 - maxTextWidth / 2 + maxTextWidth - textWidth + getPaddingLeft() - getPaddingRight();
        }
    }

    /**
     * 计算滚动范围
     */
    public void computeScrollRange() {
        if (adapter != null && adapter.getCount() > 0) {
            final int count = adapter.getCount(); // 文字数量
            // Example: 5 items of size 40 with gap 20 give 200 + 80 = 280, with four gaps between
            // five items.
            maxScroll = count * itemSize + (count - 1) * dividerGap;
            // fontMetrics.top is negative, so subtracting it moves the baseline down until glyph
            // tops sit at half the height minus half an item, which puts the first item in the
            // centre band when scrollOffset is 0.
            textBaseline = -textPaint.getFontMetrics().top + getMeasuredHeight() / 2 - itemSize / 2;
        }
    }

    private void computeLayout() {
        if (adapter != null && adapter.getCount() > 0) {
            // Example: height 300, itemSize 40 and gap 20 give dividers at 130 and 180, and clip
            // bounds at 70 and 240 with itemHeight 60.
            upperDivider = getMeasuredHeight() / 2 - itemSize / 2;
            lowerDivider = upperDivider + itemSize + dividerGap / 2;

            upperClip = upperDivider - itemHeight;
            lowerClip = lowerDivider + itemHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both run after super.onMeasure because they read the freshly measured height, and both
        // do nothing while the adapter is null or empty.
        computeScrollRange();
        computeLayout();
    }

    @Override
    public void onClick(View v) {
        // Builds a fixed four-step animation and hands it to runSteps; the last step is built from
        // getCurrentY(), the position at the time of the click.
        LinkedList<ScrollStep> linkedList = new LinkedList<ScrollStep>();
        ScrollStep firStep = ScrollStep.create(200, 200, 2000);
        ScrollStep scoStep = ScrollStep.of(-200, -200);
        ScrollStep thiStep = ScrollStep.of(200, -200);
        ScrollStep forStep = ScrollStep.of(0, getCurrentY());
        linkedList.add(firStep);
        linkedList.add(scoStep);
        linkedList.add(thiStep);
        linkedList.add(forStep);
        runSteps(linkedList);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of the gesture, whatever the
        // base class did with the event.
        super.onTouchEvent(event);
        int action = event.getAction();

        velocityTracker.addMovement(event); // 追踪速率

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch halts any running scroll so the finger takes over.
                stopScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                fling();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag delta is truncated to whole pixels before it is added, and a drag past
                // either limit is cut back by clampScroll.
                float scrollY = (int) (event.getY() - lastY);
                scrollOffset += scrollY;
                clampScroll(); // 滚动范围控制
                redraw();
                break;
        }
        lastY = event.getY();
        return true;
    }

    private int getCurrentY() {
        // Scroll position in the sign used for animated scrolls: it grows as the list moves up.
        return (int) -scrollOffset;
    }

    /**
     * 松手后,停留在某个位置
     */
    private void fling() {
        // Velocity in pixels per second, capped at the platform maximum.
        velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
        // 松开手指后，只有在x,y轴达到某个速度才有效
        float yVelocity = velocityTracker.getYVelocity(); // y轴速率
        int startY = getCurrentY();
        // Travel for 250 ms at the release speed: 2000 px/s gives 500. A positive velocity (finger
        // moving down) makes dy negative, and its size is capped at the distance left to the
        // nearer end, so scrollOffset -120 caps a downward fling at 120.
        int dy = (int) (250 * (yVelocity / 1000));
        int plus = yVelocity > 0 ? -1 : 1;
        int maxDy = (int) (yVelocity > 0 ? Math.abs(scrollOffset) : (maxScroll - Math.abs(scrollOffset)));
        dy = plus * Math.min(Math.abs(dy), maxDy);

        // Slow releases snap straight to the nearest item; fast ones scroll for 250 ms and then
        // post a settle task after the same delay.
        if (Math.abs(yVelocity) < ViewConfiguration.getMinimumFlingVelocity()) { // 停留
            snapToCurrent();
        } else {
            startScrollBy(0, startY, 0, dy, 250);
            postSettle(250); // 延迟
        }
    }

    /**
     * 延迟后停留在指定位置
     */
    private void postSettle(int delay) {
        postDelayed(new ScrollRunnable(this), delay);
    }

    /**
     * 处理滑动对齐
     */
    final void snapToCurrent() {
        // 计算当前条目对应的offset
        int itemIndex = getCurrentItemIndex();

        // The target is the nearest item's offset in getCurrentY terms: index 2 with itemHeight 60
        // gives 120.
        int destY = (int) itemOffset(itemIndex);
        int currentY = -(int) scrollOffset;

        startScrollTo(0, currentY, 0, destY, 250);
    }

    @Override
    public void onScrollTo(int x, int y) {
        // The received y is stored unchanged as scrollOffset and then clamped; no redraw is
        // requested here.
        scrollOffset = y;
        clampScroll();
    }

    private void clampScroll() {
        // Scrolling may go at most dividerGap past the first item and stops exactly at -maxScroll
        // at the far end.
        if (scrollOffset > dividerGap) {
            scrollOffset = dividerGap;
        } else if (scrollOffset < -maxScroll) {
            scrollOffset = -maxScroll;
        }
    }

    /**
     * 获取当前索引
     */
    public int getCurrentItemIndex() {
        int itemIndex = 0;

        // Rounds |scrollOffset| to the nearest itemHeight step. With itemHeight 60, offset -100
        // gives 1 with remainder 40, which is above 30, so the index is 2. At -maxScroll (-280 for
        // five items) the result 5 is cut to the last index, 4. Needs a non-null adapter.
        if (scrollOffset > 0) {
            itemIndex = 0;
        } else {
            itemIndex = (int) (Math.abs(scrollOffset) / itemHeight);
            if ((int) (Math.abs(scrollOffset) % itemHeight) > itemHeight / 2) {
                itemIndex += 1;
            }
            if (itemIndex > adapter.getCount() - 1) {
                itemIndex = adapter.getCount() - 1;
            }

        }

        return itemIndex;
    }

    /**
     * 获取当前索引 Item 内容
     */
    public String getCurrentItemString() {
        return adapter.getItemText(getCurrentItemIndex());
    }

    /**
     * 获取当前 int
     */
    public int getCurrentValue() {
        return adapter.getItemValue(getCurrentItemIndex());
    }

    /**
     * 获取某个条目的offset值
     */
    private float itemOffset(int itemIndex) {
        // Distance from the first item to item itemIndex, which is 0 for index 0.
        return itemHeight * itemIndex;
    }

    /**
     * 滚动至指定索引
     */
    public void scrollToItem(int itemIndex) {
        // Jumps without animation or clamping, so an index past the last item is not limited here.
        scrollOffset = -itemOffset(itemIndex);
        redraw();
    }

    /**
     * 滚动至指定ITEMvalue
     */
    public void setCurrentValue(int value) {
        // The index returned by indexOfValue is used as-is.
        int itemIndex = adapter.indexOfValue(value);
        scrollToItem(itemIndex);
    }

    /**
     * 设置当前适配中的beginValue
     */
    public void setStartValue(int beginValue) {
        // Changes only the adapter's state; the wheel's own scrollOffset stays where it was.
        adapter.setStartValue(beginValue);
        adapter.notifyChanged();
    }

}
