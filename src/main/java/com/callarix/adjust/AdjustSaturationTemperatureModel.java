/*
 * Keeps a saturation and a color temperature value, each backed by its own filter, with a shared
 * undo point. Each setter pushes both values at once; confirmValue saves them, and rollbackValue
 * restores and re-pushes them.
 */
package com.callarix.adjust;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * 饱和度 色温
 *
 */
public class AdjustSaturationTemperatureModel extends AdjustModel {

    /**
     * No initializers are allowed here, since the base constructor fills these fields through
     * createFilter before field initializers run.
     */
    private GPUImageSaturationFilter mSaturationFilter;
    private GPUImageWhiteBalanceFilter mTemperatureFilter;

    private float saturation = 1.0f;
    private float temperature = 5000f;

    private float oldSaturation;
    private float oldTemperature;

    /**
     * Runs after the field initializers, so the first undo point is saturation 1.0 and temperature
     * 5000.
     */
    public AdjustSaturationTemperatureModel() {
        oldSaturation = saturation;
        oldTemperature = temperature;
    }

    @Override
    protected void createFilter() {
        mFilters = new ArrayList<GPUImageFilter>();
        mSaturationFilter = new GPUImageSaturationFilter();
        mFilters.add(mSaturationFilter);

        mTemperatureFilter = new GPUImageWhiteBalanceFilter();
        mFilters.add(mTemperatureFilter);
    }

    @Override
    public void rollbackValue() {
        saturation = oldSaturation;
        temperature = oldTemperature;

        submitValue();
    }

    @Override
    public void confirmValue() {
        oldSaturation = saturation;
        oldTemperature = temperature;
    }

    private void submitValue() {
        mSaturationFilter.setSaturation(saturation);;
        mTemperatureFilter.setTemperature(temperature);;


    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        submitValue();
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        submitValue();
    }

}
