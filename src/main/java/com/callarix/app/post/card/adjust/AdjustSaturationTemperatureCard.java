/*
 * Saturation and colour-temperature card with two centred seek bars, one for a saturation factor
 * around 1 and one for a temperature around 5000. setModel turns model values into bar positions.
 * onSeekChanged does the reverse, writes the model, updates that bar's label and calls onChange.
 * The temperature scale is uneven: the negative half covers only 4000 to 5000, while the positive
 * half covers 5000 to 20000.
 */
package com.callarix.app.post.card.adjust;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.adjust.AdjustModel;
import com.callarix.adjust.AdjustSaturationTemperatureModel;
import com.callarix.app.widget.editphoto.AdjustSeekBar;

/**
 * 饱和度色温
 * 
 */
public class AdjustSaturationTemperatureCard extends AdjustBaseCard implements AdjustSeekBar.OnSeekChangedListener {
	private static final int TEMPERATURE_MAX_VALUE = 20000;
	private static final int TEMPERATURE_MIN_VALUE = 4000;
	private static final int TEMPERATURE_DEFAULT_VALUE = 5000;
	private AdjustSeekBar saturation_seek;
	private AdjustSeekBar temperature_seek;
	
	private AdjustSaturationTemperatureModel model;
	private TextView saturationLabel;
	private TextView temperatureLabel;

	public AdjustSaturationTemperatureCard(Context context) {
		super(context, R.layout.card_saturation_temperature);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		
		saturation_seek = (AdjustSeekBar)view.findViewById(R.id.saturation_seek);
		temperature_seek = (AdjustSeekBar)view.findViewById(R.id.temperature_seek);
		saturationLabel = (TextView)view.findViewById(R.id.saturationLabel);
		temperatureLabel = (TextView)view.findViewById(R.id.temperatureLabel);
		saturation_seek.setOnSeekChangedListener(this);
		temperature_seek.setOnSeekChangedListener(this);
		
		if (model != null) {
			setModel(model, true);
		}
	}
	
	public void setModel(AdjustModel model_, boolean notifyed){
		model = (AdjustSaturationTemperatureModel) model_;
		
		int progress = 0;
		if (saturation_seek != null) {
			if (model.getSaturation() < 1) {
				// Saturation runs from 0 at -halfMax through 1 at 0 to 2 at +halfMax, so 0.5
				// places the bar at minus half of halfMax.
				progress = (int) (saturation_seek.getHalfMax() * (model.getSaturation() -1));
			} else if (model.getSaturation() > 1) {
				progress = (int)((model.getSaturation() -1) * saturation_seek.getHalfMax());
			}  
			saturation_seek.setProgress(progress);
		}
		
		if (temperature_seek != null) {
			progress = 0;
			if (model.getTemperature() > TEMPERATURE_DEFAULT_VALUE) {
				// Above 5000 each halfMax of travel covers 15000, so a temperature of 12500 sets
				// the bar to half of halfMax.
				progress = (int)((model.getTemperature() - TEMPERATURE_DEFAULT_VALUE)/((float)(TEMPERATURE_MAX_VALUE - TEMPERATURE_DEFAULT_VALUE)) * temperature_seek.getHalfMax());
			} else if (model.getTemperature() < TEMPERATURE_DEFAULT_VALUE) {
				// Inverts the lower branch of onSeekChanged, where -halfMax gives 4000 and 0 gives
				// 5000.
				progress = (int)(((model.getTemperature() - TEMPERATURE_MIN_VALUE)/1000 - 1) * temperature_seek.getHalfMax());
			}
			temperature_seek.setProgress(progress);	
		}
	}
	
	public String getName(){
		return getContext().getString(R.string.editPic_adjust_saturation_temperature_label);
	}
	
	public int getIcon(){
		return R.drawable.adjust_ico_saturation;
	}

	public AdjustModel getModel() {
		return this.model;
	}
	
	@Override
	public void onSeekChanged(AdjustSeekBar seek, int progress) {
		// 处理饱和度 
		if (seek == saturation_seek) {
			float saturation = 1;
			if (progress < 0) {
				// This is the same as 1 + progress/halfMax in the positive branch; progress
				// -halfMax gives saturation 0.
				float percent = (1 + (float) progress / saturation_seek.getHalfMax());
				saturation = percent;
			} else if (progress > 0) {
				float percent = (float) progress / saturation_seek.getHalfMax();
				saturation = percent + 1;
			}
			
			model.setSaturation(saturation);
			saturationLabel.setText(getContext().getString(R.string.editPic_adjust_saturation_label) + ":" + progress);
			onChange();
		// 处理色温
		} else if (seek == temperature_seek) {
			float temperature = TEMPERATURE_DEFAULT_VALUE;
			if (progress < 0) {
				float percent = (1 + (float) progress / temperature_seek.getHalfMax());
				// The negative half spans only 1000: a progress of minus half of halfMax gives
				// 4500.
				temperature = (percent*1000) + TEMPERATURE_MIN_VALUE;
			} else if (progress > 0) {
				float percent = (float) progress / temperature_seek.getHalfMax();
				// The positive half spans 15000: a progress of half of halfMax gives 12500.
				temperature = (percent*(TEMPERATURE_MAX_VALUE - TEMPERATURE_DEFAULT_VALUE)) + TEMPERATURE_DEFAULT_VALUE;
			}
			
			model.setTemperature(temperature);
			temperatureLabel.setText(getContext().getString(R.string.editPic_adjust_temperature_label) + ":" + progress);
			onChange();
		}
	}

}
