package com.callarix.app.welfare.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 使用须知中的小标题
 */
public class WelfareNoticeTitleCard extends Card {
	private String mTitle;

	public WelfareNoticeTitleCard(Context context, String title) {
		super(context, R.layout.card_welfare_detail_notice_title);
		mTitle = title;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(mTitle);
	}

}
