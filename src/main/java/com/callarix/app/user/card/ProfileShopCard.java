/*
 * Card of four shop rows (cart, my orders, VIP, questions and answers) whose taps onClick routes
 * to their screens. It keeps no state of its own. setupInnerViewElements only finds each row and
 * registers the card as its listener.
 */
package com.callarix.app.user.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callarix.R;
import com.callarix.app.QA.QAListActivity;
import com.callarix.app.WebActivity;
import com.callarix.app.orders.MyOrderActivity;
import com.callarix.app.orders.goods.CartActivity;

import it.gmariotti.cardslib.library.internal.Card;

public class ProfileShopCard extends Card implements View.OnClickListener {

	

	public ProfileShopCard(Context context) {
		super(context, R.layout.card_profile_shop);
	}


	@Override
	public void setupInnerViewElements(ViewGroup parent, final View view) {
		super.setupInnerViewElements(parent, view);
		// 购物车
		LinearLayout profile_ll_cart = (LinearLayout) view
				.findViewById(R.id.profile_ll_cart);
		profile_ll_cart.setOnClickListener(this);
		// 我的订单
		LinearLayout profile_ll_myOrder = (LinearLayout) view
				.findViewById(R.id.profile_ll_myOrder);
		profile_ll_myOrder.setOnClickListener(this);
		// 去开通VIP
		LinearLayout profile_ll_getvip = (LinearLayout) view
				.findViewById(R.id.profile_ll_getvip);
		profile_ll_getvip.setOnClickListener(this);
		// 问答
		LinearLayout profile_ll_qa = (LinearLayout) view
				.findViewById(R.id.profile_ll_qa);
		profile_ll_qa.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens WebActivity on a fixed page, passing the address as the "url" extra.
		case R.id.profile_ll_getvip:
			String url="http://m.vendor.example/article/detail-8.html";
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
			break;
		case R.id.profile_ll_myOrder:
			// Orders and cart open their activities with plain intents that carry no extras.
			mContext.startActivity(new Intent(mContext, MyOrderActivity.class));
			break;
		case R.id.profile_ll_cart:
			mContext.startActivity(new Intent(mContext, CartActivity.class));
			break;
	    case R.id.profile_ll_qa:
			// QAListActivity.launch takes an Activity, so this cast requires the card's context to
			// be an Activity.
			QAListActivity.launch((Activity) mContext);
	    	break;
		}
	}
}
