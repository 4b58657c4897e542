/*
 * Renders one product review row: avatar, nickname, time, an evaluation icon and the comment text,
 * all taken from the AppraiseProduct given at construction. The avatar carries the reviewer's user
 * id in its tag, and tapping it opens that user's guest profile page.
 */
package com.callarix.app.welfare.card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

public class WelfareCommentCard extends Card implements View.OnClickListener {
	private SollanorMall.AppraiseProduct mAppraise;

	public WelfareCommentCard(Context context, SollanorMall.AppraiseProduct appraise) {
		super(context, R.layout.card_welfare_detail_goods_comment_item);
		this.mAppraise = appraise;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		SimpleDraweeView head = (SimpleDraweeView) view.findViewById(R.id.head);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView time = (TextView) view.findViewById(R.id.time);
		ImageView level = (ImageView) view.findViewById(R.id.level);
		TextView content = (TextView) view.findViewById(R.id.content);
		// The tag holds the user id so onClick can recover it; onClick parses the tag's string
		// form back into a long.
		head.setTag(mAppraise.getUser().getUserid());
		head.setOnClickListener(this);
		SollanorMall.AppraiseProduct.SmpUser user = mAppraise.getUser();
		String url = PublicUtil.convertUrl(user.getHeadPicUrl(), true);
		// When the converted URL is empty, the avatar image is left untouched.
		if (!TextUtils.isEmpty(url)) {
			head.setImageURI(Uri.parse(url));
		}
		name.setText(user.getNickName());
		time.setText(PublicUtil.parseTime(mAppraise.getTimestamp()));
		// 评价
		switch (mAppraise.getEvaluate()) {
		case 1:// 好评
			level.setImageResource(R.drawable.welfare_goods_comment_level_nice);
			break;
		case 2:// 中评
			level.setImageResource(R.drawable.welfare_goods_comment_level_general);
			break;
		case 3:// 差评
			level.setImageResource(R.drawable.welfare_goods_comment_level_poor);
			break;
		case 4:// 非常好
			level.setImageResource(R.drawable.welfare_goods_comment_level_best);
			break;
		}
		content.setText(mAppraise.getCommentText());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head && v.getTag() != null) {
			long userId = Long.parseLong(v.getTag().toString());
			// The card's context must be an Activity for this cast to succeed.
			GuestUserCenterActivity.startGuestUserCenterActivity((Activity) getContext(), userId);
		}
	}
}
