/*
 * Shows one comment: the avatar, the name, the time, and the text. The text can start with a
 * colored, clickable "@name " for the user being replied to. For comments by other users, tapping
 * the card or the text starts a reply. A user who is not logged in is sent to the login screen,
 * and a logged-in user posts a CommentEvent on EventBus. Tapping the avatar opens the commenter's
 * user center, and tapping the @name opens the user center of the person replied to. The
 * replyNameClicked flag stops one tap on the @name from both opening a profile and starting a
 * reply.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.callarix.config.Profile;
import com.callarix.event.CommentEvent;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 评论cardView
 *
 */
public class CommentCard extends Card
{

	private Activity mActivity;
	private SollanorProto.CommentInfo mComment;
	/************************** 评论内容点击回复 **************************/
	private ReplyClickListener replyClickListener;
	// Set when the reply name span handles a tap, so the text view's click does not also reply
	private boolean replyNameClicked;

	public CommentCard(Activity context, SollanorProto.CommentInfo comment)
	{
		super(context, R.layout.card_comment);
		this.mActivity = context;
		this.mComment = comment;
		replyClickListener = new ReplyClickListener();
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view)
	{
		// comment content
		TextView contentView = (TextView) view.findViewById(R.id.comment_content);
		// Cleared on each bind so that a flag left from an earlier bind cannot swallow the next
		// tap.
		replyNameClicked = false;
		// Own comments get no reply listener. Both listeners are set to null so that a reused view
		// does not keep an old one.
		if (mComment.getUserId() != Profile.getUserId(mActivity))
		{
			view.setOnClickListener(replyClickListener);
			contentView.setOnClickListener(replyClickListener);
		}
		else
		{
			view.setOnClickListener(null);
			contentView.setOnClickListener(null);
		}
		SmallDraweeView portraitView = (SmallDraweeView) view.findViewById(R.id.comment_user_portrait);
		// 40 dp is converted to pixels, for example 120 px at a density of 3.0, and passed to
		// SmallDraweeView along with the URL.
		portraitView.setImageURI(Uri.parse(PublicUtil.convertUrl(mComment.getUserPicUrl(), true)), portraitView, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getContext().getResources().getDisplayMetrics()));

		portraitView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, GuestUserCenterActivity.class);
				intent.putExtra("userId", mComment.getUserId());
				mContext.startActivity(intent);
			}
		});
		// userName
		TextView nameView = (TextView) view.findViewById(R.id.comment_user_name);
		nameView.setText(mComment.getUserName());

		// time
		TextView timeView = (TextView) view.findViewById(R.id.comment_time);
		timeView.setText(PublicUtil.parseTime(mComment.getTimestamp()));

		SpannableStringBuilder builder = new SpannableStringBuilder();
		String replyUserName = mComment.getReplyUserName();// 可能有回复给谁
		if (!TextUtils.isEmpty(replyUserName))
		{
			// 回复人名字，修改颜色
			final SpannableString replyNameSpan = new SpannableString("@" + replyUserName + " ");
			// For example, "@cook " has length 6, so both spans cover 0 to 6, including the
			// trailing space.
			int end = replyNameSpan.length();
			replyNameSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.article_detail_reply_color)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			replyNameSpan.setSpan(new ClickableSpan()
			{

				// Leaving this empty replaces ClickableSpan's default link color and underline, so
				// only the ForegroundColorSpan color shows.
				@Override
				public void updateDrawState(TextPaint ds)
				{
					// 设置该Span状态，这里可以进行字体设置，颜色设置，背景色设置等
				}

				@Override
				public void onClick(View widget)
				{
					// The content view's click listener can also fire for this same tap. The flag
					// makes ReplyClickListener skip that one reply.
					replyNameClicked = true;
					GuestUserCenterActivity.startGuestUserCenterActivity(mActivity, mComment.getReplyUserId());
				}
			}, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(replyNameSpan);
		}
		builder.append(mComment.getCommentText().trim());
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		contentView.setText(builder);
	}

	/**
	 * 点击回复
	 */
	private void replyClick()
	{
		if (!Profile.isLogin(mActivity))
		{
			// 检测登录
			Intent intent = new Intent(mActivity, OtherLoginActivity.class);
			mActivity.startActivity(intent);
		}
		else
		{
			// 已登录，防自己刚留的评论
			if (mComment.getUserId() != Profile.getUserId(mContext))
				EventBus.getDefault().post(new CommentEvent(mComment.getUserName(), mComment.getUserId()));
		}
	}

	class ReplyClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The flag is used once, then cleared, so the next plain tap replies as usual.
			if (replyNameClicked)
			{
				replyNameClicked = false;
				return;
			}
			// 给当前评论回复
			replyClick();
		}
	}
}
