/*
 * Vignette card with a plain seek bar whose position is the inverse of the model's vignette value:
 * a full bar means 0 and an empty bar means 1. The model is written and onChange is called when
 * the user releases the bar, not during dragging.
 */
package com.callarix.app.post.card.adjust;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.adjust.AdjustModel;
import com.callarix.adjust.AdjustVignetteModel;

/**
 * 暗角
 * 
 */
public class AdjustVignetteCard extends AdjustBaseCard implements SeekBar.OnSeekBarChangeListener {
	private SeekBar vignette_seek;
	private TextView vignetteLabel;
	
	private AdjustVignetteModel model;

	public AdjustVignetteCard(Context context) {
		super(context, R.layout.card_vignette);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		vignette_seek = (SeekBar)view.findViewById(R.id.vignette_seek);
		vignetteLabel = (TextView)view.findViewById(R.id.vignetteLabel);
		vignette_seek.setOnSeekBarChangeListener(this);
		if (model != null) {
			setModel(model, true);
		}
	}
	
	public void setModel(AdjustModel model_, boolean notifyed){
		model = (AdjustVignetteModel) model_;
		if (vignette_seek != null) {
			// With a max of 100, a vignette of 0.7 sets progress to 30.
			int progress = (int) ((1 - model.getVignette()) * vignette_seek.getMax());
			vignetteLabel.setText(progress + "");
			vignette_seek.setProgress(progress);
		}
	}
	
	public String getName(){
		return getContext().getString(R.string.editPic_adjust_vignette_label);
	}
	
	public int getIcon(){
		return R.drawable.adjust_ico_darkcorner;
	}

	public AdjustModel getModel() {
		return this.model;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 处理过渡值
		int progress = seekBar.getProgress();
		vignetteLabel.setText(progress + "");
		// The inverse of setModel: progress 30 of 100 gives 1 - 0.3 = 0.7. Every release notifies,
		// even when the value did not change.
		float vignette = ((1 - ((float) progress / vignette_seek.getMax())) * 1);
		model.setVignette(vignette);
		onChange();
	}

}
