/*
 * Renders one combo review: reviewer portrait, nickname, time, star rating and expandable comment,
 * all filled from the AppraiseProduct given at construction each time the card's view is set up.
 * When the comment expands, the card calls an optional OnAutoScrollListener after a short delay
 * and passes itself, so the list can move to this card.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.ExpandableTextView;
import com.callarix.app.widget.RestaurantTagsContainView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 套餐评论
 */
public class ComboAppraiseCard extends Card implements ExpandableTextView.OnExpandedListener {
	private PortraitView head;
	private TextView nickname;
	private RestaurantTagsContainView tag;
	private TextView time;
	private RatingBar level;
	private ExpandableTextView appraise_content;
	private OnAutoScrollListener mScrollListener;
	private SollanorMall.AppraiseProduct mAppraise;

	public ComboAppraiseCard(Context context, SollanorMall.AppraiseProduct appraise) {
		super(context, R.layout.card_shop_combo_appraise);
		this.mAppraise = appraise;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		head = (PortraitView) view.findViewById(R.id.head);
		nickname = (TextView) view.findViewById(R.id.nickname);
		tag = (RestaurantTagsContainView) view.findViewById(R.id.tag);
		time = (TextView) view.findViewById(R.id.time);
		level = (RatingBar) view.findViewById(R.id.level);
		appraise_content = (ExpandableTextView) view.findViewById(R.id.appraise_content);
		// The card receives the text view's expand and collapse events.
		appraise_content.setOnExpandedListener(this);
		SollanorMall.AppraiseProduct.SmpUser user = mAppraise.getUser();
		// The portrait is looked up by user id and head picture URL, with the remaining arguments
		// fixed at 0 and false.
		head.setPortrait(user.getUserid(), user.getHeadPicUrl(), 0, false);
		nickname.setText(user.getNickName());
		time.setText(PublicUtil.parseTime(mAppraise.getTimestamp()));
		level.setRating(mAppraise.getStarlevel());
		appraise_content.setText(mAppraise.getCommentText());
	}

	@Override
	public void onExpanded(final boolean isExpand) {
		// Posted on the text view with a 100 ms delay rather than run at once. Collapse events do
		// nothing, and so does an expand when no listener is set.
		appraise_content.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isExpand && mScrollListener != null) {
					mScrollListener.onAutoScroll(ComboAppraiseCard.this);
				}

			}
		}, 100);

	}

	/**
	 * Optional. Without a listener, expanding the text scrolls nothing.
	 */
	public void setOnAutoScrollListener(OnAutoScrollListener listener) {
		this.mScrollListener = listener;
	}

	/**
	 * Receives the card whose comment text was expanded.
	 */
	public static interface OnAutoScrollListener {
		public void onAutoScroll(Card card);
	}

}
