/*
 * Hosts the photo editor's row of five adjustment buttons and sends each tap to an adjustment card
 * held by the shared AdjustManagers singleton. setupInnerViewElements must run before any tap,
 * since it finds the buttons and registers this card as their click listener. A tap records the
 * chosen card as current and passes it to the OnAdjustCallback. confirmCurrent or rollbackCurrent
 * then commits or reverts that card's model value. The bind methods only forward their arguments
 * to the singleton, so every instance shares one binding.
 */
package com.callarix.app.post.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.adjust.AdjustModelGroup;
import com.callarix.app.post.card.adjust.AdjustBaseCard;
import com.callarix.app.post.managers.AdjustManagers;
import com.callarix.app.post.managers.SollaNorGpuImageView;
import com.callarix.app.widget.editphoto.AdjustBlurTouchView;

import it.gmariotti.cardslib.library.internal.Card;

public class AdjustFunctionCard extends Card implements View.OnClickListener{
	private View blur_item;
	private View bright_item;
	private View saturation_item;
	private View clarity_item;
	private View darkcorner_item;
	
	/**
	 * The card opened by the last tap; confirmCurrent and rollbackCurrent act on its model, and
	 * both do nothing while it is null.
	 */
	private AdjustBaseCard mCurrentCard;
	
	private OnAdjustCallback callback;
	
	public interface OnAdjustCallback{
		public void onAdjustCardOpen(AdjustBaseCard card);
	}
	
	public AdjustFunctionCard(Context context) {
		super(context, R.layout.editphoto_adjust_funcbar);
	}
	
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		blur_item = view.findViewById(R.id.blur_item);
		bright_item = view.findViewById(R.id.bright_item);
		saturation_item = view.findViewById(R.id.saturation_item);
		clarity_item = view.findViewById(R.id.clarity_item);
		darkcorner_item = view.findViewById(R.id.darkcorner_item);
		
		blur_item.setOnClickListener(this);
		bright_item.setOnClickListener(this);
		saturation_item.setOnClickListener(this);
		clarity_item.setOnClickListener(this);
		darkcorner_item.setOnClickListener(this);
	}
	
	public void bindAdjustManager(SollaNorGpuImageView gpuImge, AdjustBlurTouchView adjustImage){
		AdjustManagers.getInstance().bind(gpuImge, adjustImage);
	}
	
	public void bindAdjustModel(AdjustModelGroup model){
		AdjustManagers.getInstance().bindAdjustParams(model);
	}
	
	public void setOnAdjustCallback(OnAdjustCallback cb){
		this.callback = cb;
	}
	
	public void confirmCurrent(){
		if (mCurrentCard != null){
			mCurrentCard.getModel().confirmValue();
		}
	}
	
	/**
	 * After reverting, the effect is refreshed so the preview drops the discarded value;
	 * confirmCurrent skips the refresh because the preview already shows the kept value.
	 */
	public void rollbackCurrent(){
		if (mCurrentCard != null){
			mCurrentCard.getModel().rollbackValue();
			AdjustManagers.getInstance().refreshEffect();
		}
	}

	@Override
	public void onClick(View v) {
		// With no callback set, a tap changes nothing, not even mCurrentCard.
		if (v == blur_item) {
			if (callback != null) {
				mCurrentCard = AdjustManagers.getInstance().getBlurCard();
				AdjustManagers.getInstance().getBlurCard().openDefault();			
			}
		}else if(v == bright_item){
			if (callback != null) {
				mCurrentCard = AdjustManagers.getInstance().getBrightContrastCard();
			}
		}else if(v == saturation_item){
			if (callback != null) {
				mCurrentCard = AdjustManagers.getInstance().getTemperatureCard();
			}
		}else if(v == clarity_item){
			if (callback != null) {
				mCurrentCard = AdjustManagers.getInstance().getClarityCard();
			}
		}else if (v == darkcorner_item) {
			if (callback != null) {
				mCurrentCard = AdjustManagers.getInstance().getVignetteCard();
			}
		}
		// A tap on a view that matches no button still fires the callback with the previous card,
		// which may be null.
		if (callback != null) {
			callback.onAdjustCardOpen(mCurrentCard);
		}
	}
}
