/*
 * Base for one adjustment: subclasses build their GPU filters in createFilter and keep an undo
 * point through confirmValue and rollbackValue.
 */
package com.callarix.adjust;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class AdjustModel {

    protected ArrayList<GPUImageFilter> mFilters;

    public AdjustModel() {
        // Runs before subclass field initializers, so subclass fields read here still hold default
        // values.
        createFilter();
    }

    protected abstract void createFilter();

    public ArrayList<GPUImageFilter> getFilter() {
        return mFilters;
    }

    public abstract void rollbackValue();

    public abstract void confirmValue();

}
