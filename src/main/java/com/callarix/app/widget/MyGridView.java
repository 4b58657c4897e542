package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size that
     * fits. AT_MOST with it lets the grid report the height of all rows instead of scrolling.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按全部内容的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // The extra 10 pixels are added on top of the content height.
        setMeasuredDimension(
                getMeasuredWidth(),
                getMeasuredHeight() + 10);//高度额外增加10像素
    }
    
}
