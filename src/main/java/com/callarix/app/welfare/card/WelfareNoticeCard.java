/*
 * Shows a usage-notice string on a card. The text is fixed at construction and written into the
 * notice TextView each time the card library sets up the card's inner views.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 使用须知
 */
public class WelfareNoticeCard extends Card {
	private String mNotice;

	public WelfareNoticeCard(Context context, String notice) {
		super(context, R.layout.card_welfare_detail_notice_content);
		mNotice = notice;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		TextView noticeView = (TextView) view.findViewById(R.id.notice);
		noticeView.setText(mNotice);
	}

}
