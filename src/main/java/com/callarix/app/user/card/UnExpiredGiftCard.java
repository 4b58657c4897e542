/*
 * Card showing one gift's value and end date, with a check mark when the gift's id matches the
 * selected id passed in. When that id is nonzero, tapping the card returns the gift to the calling
 * screen as the activity result and closes the current activity. With 0, no click listener is set.
 */
package com.callarix.app.user.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.orders.goods.ConfirmOrderActivity;
import com.callarix.app.widget.NumberView;
import com.callarix.model.UserGift;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class UnExpiredGiftCard extends Card {

	private ImageView mChooseView;

	private TextView mGiftValidTimeView;

	private NumberView mGiftValueView;

	private UserGift mGift;

	private long mSelectedGiftId;

	public UnExpiredGiftCard(Context context, UserGift gift,
			long selectedGiftId) {
		super(context, R.layout.card_unexpired_gift);
		this.mGift = gift;
		// Only a nonzero selected id enables picking. The listener casts the context to Activity,
		// so the card must be built with one.
		if (selectedGiftId != 0) {
			setOnClickListener(new OnCardClickListener() {

				@Override
				public void onClick(Card card, View view) {
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(getContext(),
							ConfirmOrderActivity.class);
					intent.putExtra("selected_gift", mGift);
					// The gift is sent under the "selected_gift" extra with RESULT_OK, and
					// finish() then returns it to the caller.
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			});
		}
		this.mSelectedGiftId = selectedGiftId;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, final View view) {
		super.setupInnerViewElements(parent, view);
		mGiftValueView = (NumberView) view.findViewById(R.id.gift_value);
		mGiftValueView.setTextColor(mContext.getResources().getColor(
				R.color.theme_color));
		mGiftValidTimeView = (TextView) view.findViewById(R.id.gift_validtime);
		mChooseView = (ImageView) view.findViewById(R.id.choose);
		
		mGiftValueView.setNumber(mGift.parValue + "");
		// Multiplying by 1000L makes the product a long, so an end value such as 1,700,000,000
		// does not overflow int before it reaches the date helper.
		mGiftValidTimeView.setText(getContext().getString(
				R.string.gift_expired_time_label,
				PublicUtil.getYMDDate(mGift.tEnd * 1000L)));

		// Marks only the gift whose id equals the selected id, so at most one card in a list
		// carries the mark when ids differ.
		if (mGift.giftId == mSelectedGiftId) {
			mChooseView.setVisibility(View.VISIBLE);
		} else {
			mChooseView.setVisibility(View.GONE);
		}
	}

	public UserGift getGift() {
		return mGift;
	}

}
