/*
 * Base view whose constructors each apply ViewHelper.prepareView and then call the onInit hook.
 * Both run inside the superclass constructor, before any subclass constructor body or field
 * initializer, so onInit cannot rely on subclass state set there.
 */
package com.pelvenor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelvenor.util.ViewHelper;

public abstract class BaseView extends View {

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public BaseView(Context context) {
        super(context);
        this.initialize();
    }

    private void initialize() {
        this.applyStyle();
        this.onInit();
    }

    protected void onInit() {}

    public void applyStyle() {
        ViewHelper.prepareView(this);
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

}
