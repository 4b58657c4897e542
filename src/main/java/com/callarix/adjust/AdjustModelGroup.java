/*
 * Builds the five adjustment models, chains all their filters into one filter group for preview,
 * and tracks which model is being edited so that confirm and rollback reach it. getBitmapAfterWork
 * renders a bitmap offscreen through the same group, with sharpness rescaled to the bitmap size.
 */
package com.callarix.adjust;

import android.graphics.Bitmap;

import com.callarix.config.Constants;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class AdjustModelGroup {

    private AdjustModel currentModel;

    private GPUImageFilterGroup mFilterGroup;
    private List<AdjustModel> models = new ArrayList<AdjustModel>();
    private AdjustClarityModel clarityModel;

    /**
     * Model order is also filter order in the chain: 0 blur, 1 brightness and contrast, 2
     * saturation and temperature, 3 clarity, 4 vignette; getModel positions follow this list.
     */
    public AdjustModelGroup() {
        ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        AdjustBlurModel blurModel = new AdjustBlurModel();
        models.add(blurModel);
        filters.addAll(blurModel.getFilter());

        AdjustBrightnessContrastModel bcmodel = new AdjustBrightnessContrastModel();
        models.add(bcmodel);
        filters.addAll(bcmodel.getFilter());

        AdjustSaturationTemperatureModel stm = new AdjustSaturationTemperatureModel();
        models.add(stm);
        filters.addAll(stm.getFilter());

        clarityModel = new AdjustClarityModel();
        models.add(clarityModel);
        filters.addAll(clarityModel.getFilter());

        AdjustVignetteModel vignetteModel = new AdjustVignetteModel();
        models.add(vignetteModel);
        filters.addAll(vignetteModel.getFilter());

        mFilterGroup = new GPUImageFilterGroup(filters);
    }

    public AdjustModel getModel(int position) {
        // Positions at or past the end give null; a negative position throws from the list.
        return position < models.size() ? models.get(position) : null;
    }

    public void setModel(AdjustModel model) {
        this.currentModel = model;
    }

    public AdjustModel getCurrentModel() {
        return this.currentModel;
    }

    /**
     * Does nothing until a model has been chosen with setModel.
     */
    public void rollback() {
        if (currentModel != null) {
            currentModel.rollbackValue();
        }
    }

    public GPUImageFilterGroup getFilterGroup() {
        return mFilterGroup;
    }

    public void confirmValue() {
        if (currentModel != null) {
            currentModel.confirmValue();
        }
    }

    public Bitmap getBitmapAfterWork(Bitmap sourceBitmap, boolean recycle) {
        // Scales sharpness to the bitmap: with a screen width of 1080 and a bitmap 2160 pixels
        // wide, scale is 0.5 × 1.25 = 0.625, so a clarity of 0.5 renders with sharpness 0.8.
        float scale = (float) Constants.ScreenWidth / sourceBitmap.getWidth();
        scale *= 1.25f;
        float clarity = clarityModel.getClarity();
        clarityModel.getClarityFilter().setSharpness(clarity / scale);

        GPUImageRenderer renderer = new GPUImageRenderer(mFilterGroup);
        PixelBuffer buffer = new PixelBuffer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(sourceBitmap, recycle);

        // The pixels are read before the group, the image and the buffer are released, and the
        // preview sharpness is put back on the clarity filter.
        Bitmap result = buffer.getBitmap();
        clarityModel.getClarityFilter().setSharpness(clarity);
        mFilterGroup.destroy();
        renderer.deleteImage();
        buffer.destroy();
        return result;
    }

}
