/*
 * Renders one expired store gift into the card_expired_physicalstore_gift layout: the face value
 * in light gray, the end date as year-month-day, and the description after PublicUtil.ToDBC.
 */
package com.callarix.app.user.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.NumberView;
import com.callarix.model.UserGift;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 *
 * 到过期日期的实体店铺礼券
 * */
public class ExpiredPhysicalstoreGiftCard extends Card{

	private UserGift mGift;
	private NumberView mGiftValueView;
	private TextView mGiftValidTimeView;
	private TextView mGiftDescView;

	public ExpiredPhysicalstoreGiftCard(Context context, UserGift gift) {
		super(context, R.layout.card_expired_physicalstore_gift);
		mGift = gift;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		mGiftValueView = (NumberView) view.findViewById(R.id.gift_value);
		// Gray marks the value as expired, unlike PhysicalstoreGiftCard, which leaves the layout's
		// color.
		mGiftValueView.setTextColor(mContext.getResources().getColor(R.color.light_s_gray));
		mGiftValidTimeView = (TextView) view.findViewById(R.id.gift_validtime);
		mGiftDescView = (TextView) view.findViewById(R.id.gift_desc);

		mGiftValueView.setNumber(mGift.parValue+"");
		// The long literal keeps the seconds-to-milliseconds product from overflowing int; for
		// example, 1,700,000,000 becomes 1,700,000,000,000.
		mGiftValidTimeView.setText(PublicUtil.getYMDDate(mGift.tEnd * 1000L));
		mGiftDescView.setText(PublicUtil.ToDBC(mGift.desc));
	}


}
