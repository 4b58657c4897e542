/*
 * Clarity card in which a plain seek bar maps to the model's clarity at 40 steps per unit. A new
 * value is written to the model only when the user releases the bar, not while dragging. Values
 * are rounded to one decimal, and a release that leaves the rounded value unchanged sends no
 * update.
 */
package com.callarix.app.post.card.adjust;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.adjust.AdjustClarityModel;
import com.callarix.adjust.AdjustModel;

/**
 * 清晰度
 * 
 */
public class AdjustClarityCard extends AdjustBaseCard implements SeekBar.OnSeekBarChangeListener {

	private SeekBar clarity_seek;
	private TextView current_progress;
	
	private AdjustClarityModel model;
	/**
	 * Last clarity sent to the model; setModel sets it to the model's clarity.
	 */
	private float mLastValue;

	public AdjustClarityCard(Context context) {
		super(context, R.layout.card_clarity);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		clarity_seek = (SeekBar)view.findViewById(R.id.clarity_seek);
		clarity_seek.setOnSeekBarChangeListener(this);
		current_progress=(TextView)view.findViewById(R.id.current_progress);
		if (model != null) {
			setModel(model, true);
		}
	}
	
	public void setModel(AdjustModel model_, boolean notifyed){
		model = (AdjustClarityModel) model_;
		mLastValue = model.getClarity();
		if (clarity_seek != null) {
			// Progress is clarity times 40, so a clarity of 1.5 sets the bar to 60 and the label
			// shows 60.
			int progress = (int) (40 * model.getClarity());
			current_progress.setText(String.valueOf(progress));
			clarity_seek.setProgress(progress);
		}
	}
	
	public AdjustModel getModel(){
		return this.model;
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.editPic_adjust_clarity_label);
	}

	@Override
	public int getIcon() {
		return R.drawable.adjust_ico_clarity;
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
		if (seekBar == clarity_seek) {
			int progress = clarity_seek.getProgress();
			float clarity = progress / 40.0f;
			
			// clarity 精度取到 0.1
			clarity = (float)Math.round(clarity * 10)/10;
			
			// Skipping equal values avoids a model write and onChange when a release lands in the
			// same tenth; the label then keeps its old number.
			if (clarity != mLastValue) {
				model.setClarity(clarity);
				onChange();
				current_progress.setText(String.valueOf(progress));
				mLastValue = clarity;
			}
		}
	}

}
