/*
 * Card showing two texts, an identity and a description. Each setter stores its text and writes it
 * only when the view is bound. setupInnerViewElements applies the stored texts, so the setters
 * work before or after binding.
 */
package com.callarix.app.user.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

public class VUserMarkCard extends Card {
	
	private TextView mVUserIdentityTv;
	private TextView mVUserDescTv;
	private String mUserIndentity = "";
	private String mUserDesc = "";
	
	public VUserMarkCard(Context context) {
		super(context, R.layout.card_vuser_mark);
	}
	
	public void setVUserIdentity(String vUserIndentity) {
		mUserIndentity = vUserIndentity;
		if (mVUserIdentityTv != null) {
			mVUserIdentityTv.setText(mUserIndentity);
		}
	}
	
	public void setVUserDesc(String vUserDesc) {
		mUserDesc = vUserDesc;
		if (mVUserDescTv != null) {
			mVUserDescTv.setText(mUserDesc);
		}
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		// Both fields start empty, so a text never set shows blank.
		mVUserIdentityTv = (TextView) parent.findViewById(R.id.vuser_identity);
		mVUserDescTv = (TextView) parent.findViewById(R.id.vuser_desc);
		mVUserIdentityTv.setText(mUserIndentity);
		mVUserDescTv.setText(mUserDesc);
	}
	
}
