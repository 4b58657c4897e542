/*
 * Binds a user's merchant profile to a card: avatar, shop name, residence, merchant introduction
 * and honors. setUserInfo only stores the user. The card library's call to setupInnerViewElements
 * reads it, so the user must be set before the views are built; with no user the views keep their
 * layout defaults. The introduction and honors are decoded from the user's protobuf merchant bytes
 * on every bind.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.HonorContainerView;
import com.callarix.model.UserInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.protobuf.InvalidProtocolBufferException;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 商家信息
 */
public class WelfareMerchantInfoCard extends Card {

	private UserInfo user;

	public WelfareMerchantInfoCard(Context context) {
		super(context, R.layout.card_welfare_merchant_info);
	}

	public void setUserInfo(UserInfo ui) {
		this.user = ui;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {

		super.setupInnerViewElements(parent, view);

		SimpleDraweeView head = (SimpleDraweeView) view.findViewById(R.id.head);
		TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
		HonorContainerView honorView = (HonorContainerView) view.findViewById(R.id.honorView);
		TextView profile_location = (TextView) view.findViewById(R.id.profile_location);
		TextView profile_signature = (TextView) view.findViewById(R.id.profile_signature);

		// With a null user nothing is bound, not even the avatar tag.
		if (user != null) {
			// 头像
			String headUrl = PublicUtil.convertUrl(user.photopath, true);
			head.setTag(user.userId);

			// An empty converted URL leaves whatever image the view already shows.
			if (!TextUtils.isEmpty(headUrl)) {
				head.setImageURI(Uri.parse(headUrl));
			}

			shop_name.setText(user.nickname);
			// An empty residence hides the location row; otherwise its text is set.
			if (TextUtils.isEmpty(user.residence))
				profile_location.setVisibility(View.GONE);
			else {

				profile_location.setText(user.residence);
			}

			// 商家介绍
			if (user.merchantInfo != null) {
				// A parse failure is only printed, so the signature row and honors keep their
				// previous state.
				try {
					SollanorProto.MerchantInfo merchant = SollanorProto.MerchantInfo.parseFrom(user.merchantInfo);
					if (!TextUtils.isEmpty(merchant.getIntroduction())) {
						profile_signature.setText(PublicUtil.fixTextViewShow(merchant.getIntroduction()));
						((View) profile_signature.getParent()).setVisibility(View.VISIBLE);
					} else {
						((View) profile_signature.getParent()).setVisibility(View.GONE);
					}

					int honorCount = merchant.getHonorCount();
					// Honors are pushed only when there is at least one; with zero the honor view
					// is left untouched.
					if (honorCount > 0) {

						honorView.setHonors(merchant.getHonorList());
					}

				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
