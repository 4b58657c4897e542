/*
 * Keeps one clarity value, applied as the sharpness of a sharpen filter, with an undo point kept
 * by confirmValue and restored by rollbackValue.
 */
package com.callarix.adjust;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * 清晰度,反向滤镜, 这里采用锐度实现
 *
 */
public class AdjustClarityModel extends AdjustModel {

	private GPUImageSharpenFilter clarityFilter;

	private float oldClarity;
	private float clarity;

	/**
	 * Clarity starts at 0, so the first undo point is 0.
	 */
	public AdjustClarityModel() {
		oldClarity = clarity;
	}

	@Override
	protected void createFilter() {
		mFilters = new ArrayList<GPUImageFilter>();
		clarityFilter = new GPUImageSharpenFilter();
		mFilters.add(clarityFilter);
	}
	
	/**
	 * Exposed so AdjustModelGroup can scale the sharpness for a full-size render and then put the
	 * preview value back.
	 */
	public GPUImageSharpenFilter getClarityFilter() {
		return clarityFilter;
	}

	@Override
	public void rollbackValue() {
		clarity = oldClarity;
		submitValue();
	}

	@Override
	public void confirmValue() {
		oldClarity = clarity;
	}

	private void submitValue() {
		clarityFilter.setSharpness(clarity);
	}

	public float getClarity() {
		return clarity;
	}

	public void setClarity(float clarity) {
		this.clarity = clarity;
		submitValue();
	}

}
