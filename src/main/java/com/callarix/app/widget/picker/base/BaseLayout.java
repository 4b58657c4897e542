package com.callarix.app.widget.picker.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Inflates the subclass's layout (onInitLayoutResId) into itself during construction and keeps its
 * root in mContentView, then calls onInit. Both hooks run from this constructor, before the
 * subclass's field initializers.
 */
public abstract class BaseLayout extends RelativeLayout {

    protected View mContentView;

    public BaseLayout(Context context) {
        super(context);
        init();
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(onInitLayoutResId(), this, false);
        addView(mContentView);
        onInit();
    }

    protected abstract int onInitLayoutResId();

    protected void onInit() {
    }
}
