/*
 * Builds one fixed filter group that darkens slightly, lowers contrast, raises the input black
 * point to 32/255 and then bends an RGB tone curve. GPUImageFilterGroup runs its filters in the
 * order they are added, so each stage works on the previous stage's output.
 */
package com.callarix.filter.gpu;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class GPUImageSmartFilter extends GPUImageFilterGroup {
	public GPUImageSmartFilter() {
		super();
		GPUImageBrightnessFilter gPUImageBrightnessFilter=new GPUImageBrightnessFilter(-0.04f);
		addFilter(gPUImageBrightnessFilter);
		GPUImageContrastFilter gPUImageContrastFilter =new GPUImageContrastFilter(0.9f);
		addFilter(gPUImageContrastFilter);

		GPUImageLevelsFilter gpuLevelsFilter = new GPUImageLevelsFilter();
		// Input black is 32/255, gamma 1 and white 1, with output 0 to 1, so a pixel at 143.5/255
		// becomes (111.5/255)/(223/255) = 0.5.
		gpuLevelsFilter.setMin(32f/255f,1f,1f,0f,1f);
		addFilter(gpuLevelsFilter);

		GPUImageToneCurveFilter gpuImageToneCurveFilter =new GPUImageToneCurveFilter();
		// Points are in the 0 to 1 range; 126/255 maps up to 180/255, which lifts the midtones
		// after the levels stage.
		PointF[] pointFs=new PointF[]{new PointF(18f/255f,32f/255f),new PointF(126f/255f,180f/255f),new PointF(1.0f,1.0f)};
		gpuImageToneCurveFilter.setRgbCompositeControlPoints(pointFs);
		addFilter(gpuImageToneCurveFilter);
	}
}
