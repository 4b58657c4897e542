/*
 * Keeps one blur radius with an undo point: setBlurRadius pushes it into the filter at once,
 * confirmValue makes it the undo point, and rollbackValue restores and re-pushes the last
 * confirmed radius.
 */
package com.callarix.adjust;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 模糊
 *
 */
public class AdjustBlurModel extends AdjustModel {

    private GPUImageBlurFilter mLinearFilter;
    
    private float oldBlurRadius;
    private float blurRadius;

    @Override
    protected void createFilter() {
        mFilters = new ArrayList<GPUImageFilter>();
        mLinearFilter = new GPUImageBlurFilter(1.5f);
        // Radius 0 matches the initial blurRadius of 0, so the image stays unblurred until a value
        // is set.
        mLinearFilter.setRadius(0f);
        mFilters.add(mLinearFilter);

    }

    @Override
    public void rollbackValue() {
        blurRadius = oldBlurRadius;
        submitValue();
    }

    @Override
    public void confirmValue() {
        oldBlurRadius = blurRadius;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float linear) {
        this.blurRadius = linear;
        submitValue();
    }
    
    private void submitValue() {
        mLinearFilter.setRadius(blurRadius);;

    }


}
