/*
 * Abstract base for the adjustment cards. Each subclass binds one adjustment model to its controls
 * and supplies a label and an icon. After writing the model it calls onChange, so the single
 * registered listener hears of the edit.
 */
package com.callarix.app.post.card.adjust;

import android.content.Context;

import com.callarix.adjust.AdjustModel;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 调整页面卡片基类，实现 Model和 名称icon 的对应关系
 * 
 */
public abstract class AdjustBaseCard extends Card {
	
	/**
	 * Only one listener is kept; a later setter call replaces it, and null makes onChange do
	 * nothing.
	 */
	private OnFilterChangedListener mListener;

	public AdjustBaseCard(Context context, int innerLayout) {
		super(context, innerLayout);
	}
	
	public abstract void setModel(AdjustModel model, boolean notifyed);
	public abstract AdjustModel getModel();
	public abstract String getName();
	public abstract int getIcon();
	public void refresh(){}
	

	/**
	 * 在每次seekbar变化改，可以主动调用回调
	 * 
	 * 在调用model.set的时候，调用onChange！
	 */
	public void onChange(){
		if (mListener != null) {
			mListener.onFilterChanged();
		}
	}

	public interface OnFilterChangedListener {
		public void onFilterChanged();
	}
	
	public void setOnFilterChangedListener(OnFilterChangedListener listener) {
		mListener = listener;
	}
}
