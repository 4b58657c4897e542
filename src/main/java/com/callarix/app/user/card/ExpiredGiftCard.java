/*
 * Renders one expired gift into the card_expired_gift layout, with the face value in light gray
 * and the end date as a year-month-day string.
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

public class ExpiredGiftCard extends Card {

	private UserGift mGift;
	private NumberView mGiftValueView;
	private TextView mGiftValidTimeView;
	private TextView gift_zone;

	public ExpiredGiftCard(Context context, UserGift gift) {
		super(context, R.layout.card_expired_gift);
		mGift = gift;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		mGiftValueView = (NumberView) view.findViewById(R.id.gift_value);
		mGiftValueView.setTextColor(mContext.getResources().getColor(R.color.light_s_gray));
		mGiftValidTimeView = (TextView) view.findViewById(R.id.gift_validtime);
		gift_zone = (TextView) view.findViewById(R.id.gift_zone);
		mGiftValueView.setNumber(mGift.parValue + "");
		// tEnd is in seconds and the 1000L literal makes the product long, so 1,700,000,000
		// becomes 1,700,000,000,000 milliseconds instead of overflowing int.
		mGiftValidTimeView.setText(PublicUtil.getYMDDate(mGift.tEnd * 1000L));
	}
}
