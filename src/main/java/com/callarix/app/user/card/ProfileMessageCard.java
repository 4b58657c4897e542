/*
 * Card with message, invite-friends, MyWeibiActivity and gift-certificate rows, each opening its
 * own activity on tap, plus a message count badge. The count given to the constructor is held in
 * mMessageCount. setupInnerViewElements binds the views, registers this card as the click listener
 * of every row, and then applies that count.
 */
package com.callarix.app.user.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.app.user.MyGiftActivity;
import com.callarix.app.user.MyWeibiActivity;

import it.gmariotti.cardslib.library.internal.Card;

public class ProfileMessageCard extends Card implements View.OnClickListener {

	private Context mContext;
	private TextView profile_tv_messageNum;
	private int mMessageCount = 0;

	public ProfileMessageCard(Context context, int messageNum) {
		super(context, R.layout.card_profile_message);
		mContext = context;
		mMessageCount = messageNum;
	}

	/**
	 * The badge appears only for a positive count, e.g. 3 shows "3"; 0 or a negative count hides
	 * it. It uses the badge view without a null check, so call it only after
	 * setupInnerViewElements.
	 */
	public void setMessageNum(int messageNum) {
		mMessageCount = messageNum;
		if (mMessageCount > 0) {
			profile_tv_messageNum.setText("" + mMessageCount);
			profile_tv_messageNum.setVisibility(View.VISIBLE);
		} else {
			profile_tv_messageNum.setVisibility(View.GONE);
		}
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, final View view) {
		super.setupInnerViewElements(parent, view);

		RelativeLayout profile_ll_message = (RelativeLayout) view
				.findViewById(R.id.profile_ll_message);
		profile_tv_messageNum = (TextView) view
				.findViewById(R.id.profile_tv_messageNum);
		profile_ll_message.setOnClickListener(this);
		// Applies the count passed to the constructor now that the badge view exists.
		setMessageNum(mMessageCount);

		// 邀请好友
		RelativeLayout profile_ll_invite_friends = (RelativeLayout) view
				.findViewById(R.id.profile_ll_invite_friends);
		profile_ll_invite_friends.setOnClickListener(this);


		// 微币
		RelativeLayout profile_ll_weibi = (RelativeLayout) view
				.findViewById(R.id.profile_ll_weibi);
		profile_ll_weibi.setOnClickListener(this);


		
		// 我的证书
		RelativeLayout profile_ll_mygift_certificate =(RelativeLayout) view
				.findViewById(R.id.profile_ll_mygift_certificate);
		profile_ll_mygift_certificate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each tap starts a plain intent with no extras for the tapped row's activity.
		switch (v.getId()) {
		case R.id.profile_ll_message:
			mContext.startActivity(new Intent(mContext, MessageActivity.class));
			break;
		case R.id.profile_ll_mygift_certificate:
			Intent intent = new Intent(mContext,MyGiftActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.profile_ll_weibi:
			Intent intent_weibi = new Intent(mContext,MyWeibiActivity.class);
			mContext.startActivity(intent_weibi);
			break;
		case R.id.profile_ll_invite_friends:
			mContext.startActivity(new Intent(mContext,InviteFriendsActivity.class));
			break;
		}
	}
}
