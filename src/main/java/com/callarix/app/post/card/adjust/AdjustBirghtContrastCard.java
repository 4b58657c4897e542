/*
 * Brightness and contrast card with two centred seek bars, one for the model's brightness offset
 * and one for its contrast factor. setModel turns model values into bar positions. onSeekChanged
 * turns a bar position back into a model value, updates that bar's label and calls onChange. The
 * model may arrive before the views exist; setupInnerViewElements then replays it onto the bars.
 */
package com.callarix.app.post.card.adjust;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.adjust.AdjustBrightnessContrastModel;
import com.callarix.adjust.AdjustModel;
import com.callarix.app.widget.editphoto.AdjustSeekBar;

/**
 * 亮度对比度
 * 
 */
public class AdjustBirghtContrastCard extends AdjustBaseCard implements AdjustSeekBar.OnSeekChangedListener {
	private AdjustSeekBar brightness_seek;
	private TextView brightness_progress;
	private AdjustSeekBar contrast_seek;
	private TextView contrast_progress;
	
	private AdjustBrightnessContrastModel model;

	public AdjustBirghtContrastCard(Context context) {
		super(context, R.layout.card_bright_contrast);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		brightness_seek = (AdjustSeekBar)view.findViewById(R.id.brightness_seek);
		contrast_seek = (AdjustSeekBar)view.findViewById(R.id.contrast_seek);
		brightness_progress = (TextView)view.findViewById(R.id.brightness_progress);
		contrast_progress = (TextView)view.findViewById(R.id.contrast_progress);
		// Replays a model set before inflation, because setModel skips the bars while they are
		// still null.
		if (model != null) {
			setModel(model, true);
		}
		brightness_seek.setOnSeekChangedListener(this);
		contrast_seek.setOnSeekChangedListener(this);
	}
	
	public void setModel(AdjustModel model_, boolean notifyed){
		model = (AdjustBrightnessContrastModel) model_;
		if (model != null) {
			int progress;
			if (brightness_seek != null) {
				float maxBrightness = 0.15f;
				// Brightness spans ±0.15 across ±halfMax, so a brightness of 0.075 places the bar
				// at half of halfMax.
				progress = (int) (model.getBrightness()/maxBrightness * brightness_seek.getHalfMax());
				brightness_seek.setProgress(progress);
			}
			
			if (contrast_seek != null) {
				progress = 0;
				// A contrast of exactly 1 leaves progress at 0. Both branches use 0.35, so 0.825
				// maps to minus half of halfMax and 1.175 to plus half.
				if (model.getContrast() < 1) {
					float minContrast = 0.35f;
					progress = (int) ((model.getContrast() -1)/minContrast * contrast_seek.getHalfMax());
				} else if (model.getContrast() > 1) {
					float maxContrast = 0.35f;
					progress = (int) ((model.getContrast() -1)/maxContrast * contrast_seek.getHalfMax());
				} 
				contrast_seek.setProgress(progress);
			}
		}
	}
	
	public String getName(){
		return getContext().getString(R.string.editPic_adjust_bright_contrast_label);
	}
	
	public int getIcon(){
		return R.drawable.adjust_ico_brightness;
	}

	public AdjustModel getModel() {
		return this.model;
	}
	
	@Override
	public void onSeekChanged(AdjustSeekBar seek, int progress) {
		// The model must already be set when a bar reports a change, since the new value is
		// written straight into it.
		if (seek == brightness_seek) {
			brightness_progress.setText(getContext().getString(R.string.editPic_adjust_bright_label) + ":" + progress);
			float maxBrightness = 0.15f;
			float percent = (float) progress / seek.getHalfMax();
			float brightness = maxBrightness * percent;
			model.setBrightness(brightness);
			onChange();
		} else if (seek == contrast_seek) {
			contrast_progress.setText(getContext().getString(R.string.editPic_adjust_contrast_label) + ":" + progress);
			// Progress 0 keeps the neutral contrast of 1.
			float contrast = 1;
			float percent = (float) progress / seek.getHalfMax();
			if(progress > 0){
				float maxContrast = 0.35f;
				contrast = 1 + percent * maxContrast;
			} else if(progress < 0){
				float minContrast = 0.35f;
				contrast =  1 + percent * minContrast;
			}
			model.setContrast(contrast);
			onChange();
		}
		
	}

}
