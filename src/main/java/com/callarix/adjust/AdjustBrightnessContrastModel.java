/*
 * Keeps a brightness and a contrast value, each backed by its own filter, with a shared undo
 * point. Every setter stores its value and then pushes both values into the filters; confirmValue
 * saves both as the undo point, and rollbackValue restores and re-pushes them together.
 */
package com.callarix.adjust;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 亮度对比度
 *
 */
public class AdjustBrightnessContrastModel extends AdjustModel {

    /**
     * These filter fields must stay without initializers: the base constructor runs createFilter
     * before this class's field initializers, so an initializer would overwrite the filters
     * created there.
     */
    private GPUImageBrightnessFilter mBrightnessFilter;
    private GPUImageContrastFilter mContrastFilter;
    
    
    private float oldBrightness;
    private float oldContrast;

    private float brightness;
    private float contrast = 1.0f;

    /**
     * Runs after contrast has been set to 1.0, so the first undo point is brightness 0 and
     * contrast 1.
     */
    public AdjustBrightnessContrastModel() {
        oldBrightness = brightness;
        oldContrast = contrast;
    }

    @Override
    protected void createFilter() {
        mFilters = new ArrayList<GPUImageFilter>();
        mBrightnessFilter = new GPUImageBrightnessFilter();
        mFilters.add(mBrightnessFilter);
        // Contrast 1.0 matches the starting contrast field.
        mContrastFilter = new GPUImageContrastFilter(1.0f);
        mFilters.add(mContrastFilter);

    }

    @Override
    public void rollbackValue() {
        brightness = oldBrightness;
        contrast = oldContrast;
        submitValue();
    }

    private void submitValue() {
        mBrightnessFilter.setBrightness(brightness);;
        mContrastFilter.setContrast(contrast);
        
    }

    @Override
    public void confirmValue() {
        oldBrightness = brightness;
        oldContrast = contrast;
    }
    

    public void setValues(float brightness, float contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
        submitValue();
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        submitValue();
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        submitValue();
    }

}
