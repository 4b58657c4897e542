/*
 * Base layout that, in each constructor, inflates the subclass's getLayoutId layout into itself,
 * keeps the first child as content and then calls the onLayoutReady hook. This runs inside the
 * superclass constructor, so subclass fields that have initializers are not yet assigned when
 * getLayoutId and onLayoutReady run.
 */
package com.pelvenor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseLayout extends RelativeLayout {

    protected View content;

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public BaseLayout(Context context) {
        super(context);
        this.initialize();
    }

    private void initialize() {
        this.setContentView(this.getLayoutId());
        this.onLayoutReady();
    }

    private void setContentView(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        // content is the first child added by the inflation, and setBackgroundResource forwards to
        // it instead of to this layout.
        content = getChildAt(0);
    }

    protected void onLayoutReady() {}

    protected abstract int getLayoutId();

    @Override
    public void setBackgroundResource(int resId) {
        content.setBackgroundResource(resId);
    }
    /**
     * 获取TAG标识
     */
    public String getLogTag() {
        return getClass().getSimpleName();
    }
}
