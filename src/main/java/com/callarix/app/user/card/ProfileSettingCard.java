/*
 * Card with settings and feedback rows that open SettingActivity and FeedBackActivity, and a label
 * for a version string passed to the constructor. The string is kept in mVersionCode and shown by
 * setupInnerViewElements once the label is bound.
 */
package com.callarix.app.user.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.FeedBackActivity;
import com.callarix.app.user.SettingActivity;

import it.gmariotti.cardslib.library.internal.Card;

public class ProfileSettingCard extends Card implements View.OnClickListener{
	
	private Context mContext;
	private TextView profile_tv_version;
	private String mVersionCode;

	public ProfileSettingCard(Context context,String mVersionCode) {
		super(context, R.layout.card_profile_setting);
		this.mVersionCode=mVersionCode;
		mContext=context;
	}

	/**
	 * A null or empty string hides the label; otherwise the string is inserted into the
	 * profile_newVersion format and shown. This needs the label bound by setupInnerViewElements.
	 */
	public void setVersionCode(String versionCode) {
		mVersionCode=versionCode;
		if(TextUtils.isEmpty(mVersionCode)){
			profile_tv_version.setVisibility(View.GONE);
		}else{
			profile_tv_version.setText(String.format(mContext.getString(R.string.profile_newVersion), mVersionCode));
			profile_tv_version.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, final View view) {
		super.setupInnerViewElements(parent, view);
		LinearLayout profile_ll_setting=(LinearLayout) view
				.findViewById(R.id.profile_ll_setting);
		profile_tv_version = (TextView) view.findViewById(R.id.profile_tv_version);
		profile_ll_setting.setOnClickListener(this);
		// Shows or hides the label based on the string given to the constructor.
		setVersionCode(mVersionCode);
		
		LinearLayout profile_ll_feedback=(LinearLayout)view.findViewById(R.id.profile_ll_feedback);
		profile_ll_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_ll_setting:
			mContext.startActivity(new Intent(mContext, SettingActivity.class));
			break;
		case R.id.profile_ll_feedback:
			 //反馈
			mContext.startActivity(new Intent(mContext,FeedBackActivity.class));
			break;
		}
	}
	
}
