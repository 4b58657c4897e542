/*
 * Keeps one vignette value with an undo point, applied as the start of a centered vignette filter
 * whose end stays at 1.0.
 */
package com.callarix.adjust;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 晕影
 *
 */
public class AdjustVignetteModel extends AdjustModel {

    private GPUImageVignetteFilter vignetteFilter;

    private float oldVignette;
    private float vignette = 1.0f;

    public AdjustVignetteModel() {
        oldVignette = vignette;
    }

    @Override
    protected void createFilter() {
        mFilters = new ArrayList<GPUImageFilter>();
        vignetteFilter = new GPUImageVignetteFilter();
        // Center (0.5, 0.5) is the middle of the image in normalized coordinates; start and end
        // both begin at 1.0, matching the starting vignette value.
        PointF center = new PointF(0.5f, 0.5f);
        vignetteFilter.setVignetteCenter(center);
        vignetteFilter.setVignetteStart(1.0f);
        vignetteFilter.setVignetteEnd(1.0f);
        mFilters.add(vignetteFilter);

    }

    @Override
    public void rollbackValue() {
        vignette = oldVignette;
        submitValue();
    }

    @Override
    public void confirmValue() {
        oldVignette = vignette;
    }

    /**
     * Only the start changes; the end keeps the 1.0 set in createFilter.
     */
    private void submitValue() {
        vignetteFilter.setVignetteStart(vignette);;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
        submitValue();
    }

}
