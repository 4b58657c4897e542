package com.callarix.app.widget.picker.wheel.adapter;

import android.graphics.Paint;

import com.callarix.app.widget.picker.wheel.WheelView;

/**
 * Supplies the items of a WheelView: their texts and the values they stand for. After the data
 * changes, notifyChanged makes the attached wheel recompute its range and redraw.
 */
public abstract class WheelAdapter {

    private WheelView mWheelView;

    public abstract int getCount();

    public abstract String getItem(int index);

    public abstract int getValue(int index);

    public abstract int getStartValue();

    public abstract void setStartValue(int s);

    public abstract int getEndValue();

    public abstract int getInterval();

    public abstract int getValueIndex(int v);

    /**
     * 绑定显示此适配器的WheelView
     */
    public void attach(WheelView wheelView) {
        mWheelView = wheelView;
    }

    /**
     * 数据变化后刷新WheelView
     */
    public void notifyChanged() {
        if (mWheelView != null) {
            mWheelView.computeScrollRange();
            mWheelView.redraw();
        }
    }

    public String getItemText(int index) {
        return getItem(index);
    }

    public int getItemValue(int index) {
        return getValue(index);
    }

    public int indexOfValue(int value) {
        return getValueIndex(value);
    }

    /**
     * 所有条目文字中的最大宽度
     */
    public float getMaxTextWidth(Paint paint) {
        float max = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            max = Math.max(max, paint.measureText(getItemText(i)));
        }
        return max;
    }
}
