/*
 * Adapts a list of Message models to list_card_message rows, reusing each row's ViewHolder through
 * the view tag. Each row takes its nickname, type label, content text and avatar from the
 * message's opflag: opflag 12 uses the merchant name and picture, and other values use the
 * sender's. The unread dot reflects isRead at bind time. Tapping the avatar marks the message read
 * and saves it. The list is held by reference, not copied, so callers that change it must notify
 * the adapter.
 */
package com.callarix.app.user;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.model.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private List<Message> messages;
	private LayoutInflater inflater;
	private Context context;
	class ViewHolder {
		public PortraitView message_ib_head;
		public TextView message_tv_nickName;
		public TextView message_tv_type;
		public TextView message_tv_content;
		public ImageView message_iv_point;
		/**
		 * Looks up every child view once per inflated row, so recycled rows skip findViewById.
		 */
		public ViewHolder(View convertView){
			message_ib_head = (PortraitView) convertView.findViewById(R.id.message_ib_head);
			message_tv_nickName = (TextView) convertView.findViewById(R.id.message_tv_nickName);;
			message_tv_type = (TextView) convertView.findViewById(R.id.message_tv_type);
			message_tv_content = (TextView) convertView.findViewById(R.id.message_tv_content);
			message_iv_point = (ImageView) convertView.findViewById(R.id.message_iv_point);
		}
	}
	public MessageListAdapter(Context context, List<Message> objects) {
		this.context = context;
		messages = objects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Message getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflating with a null parent means the item root's own layout params are not applied
			// by the inflater.
			convertView = inflater.inflate(R.layout.list_card_message, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Message message = getItem(position);
		
		if(message.opflag == 12){
			holder.message_tv_nickName.setText(message.merchantNickName);
		}else{
			holder.message_tv_nickName.setText(message.srcNickName);
		}
		// Both states are set explicitly because a recycled row keeps the visibility left by its
		// previous message.
		if(message.isRead){
			holder.message_iv_point.setVisibility(View.INVISIBLE);
		}else{
			holder.message_iv_point.setVisibility(View.VISIBLE);
		}

		// -1 means "no string resource". The checks below test for > 0, since resource ids are
		// positive.
		int textId = -1;
		int contentTextId = -1;
		String text = "";
		int textColor = -10987432;

		// Each case sets a type label, a content string or both. Example: opflag 8 sets a fixed
		// label and the message content. opflag 2 sets only a label, so its content falls through
		// to the reply formatting. opflag 0 also changes the color and uses fixed strings for both
		// label and content.
		switch (message.opflag) {
		case 0:
			textColor = -7829368;
			textId = R.string.message_unknown;
			contentTextId = R.string.message_unknown_content;
			break;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 10:
		case 12:
		case 14:
		case 15:
		case 17:
			text = message.msgContent;
			break;
		case 2:
			textId = R.string.message_comment;
			break;
		case 8:
			textId = R.string.message_win_a_prize;
			text = message.msgContent;
			break;
		case 9:
			textId = R.string.message_replaycomment;
			break;
		case 18:
			text = message.msgContent;
			break;
		default:
			text = message.msgContent;
			break;
		}
		// Without a string resource, the msgTitle carried by the message is used as the label.
		if(textId > 0){
			holder.message_tv_type.setText(context.getString(textId));
		}else{
			holder.message_tv_type.setText(message.msgTitle);
		}
		// Content priority is: fixed string, then non-empty text, then reply formatting for opflag
		// 2, otherwise the raw comment. Example: opflag 9 leaves text empty and is not 2, so it
		// shows message.comment.
		if(contentTextId > 0){
			holder.message_tv_content.setText(contentTextId);
		}else if(!TextUtils.isEmpty(text)){
			holder.message_tv_content.setText(text);
		}else if(message.opflag == 2){
			setReplyCommentMessage(holder.message_tv_content, message.replyToNickName, message.comment);
		}else{
			holder.message_tv_content.setText(message.comment);
		}
		// The color is set on every bind because a recycled row would otherwise keep the previous
		// message's color.
		holder.message_tv_content.setTextColor(textColor);
		
		if(message.opflag != 12){
			// Messages with opflag 12 pass user id 0 and no verify badge. Both branches mark the
			// message read and save it on an avatar tap, but the dot only changes at the next
			// bind.
			holder.message_ib_head.setPortrait(message.srcUserId, message.srcUserPicUrl, 0, message.isVerify, new PortraitView.onPortraitClickListener() {
				@Override
				public void onPortraitClick() {
					message.isRead = true;
					message.save();
				}
			});
		}else{
			holder.message_ib_head.setPortrait(0L, message.merchantPicUrl, 0, false, new PortraitView.onPortraitClickListener() {
				@Override
				public void onPortraitClick() {
					message.isRead = true;
					message.save();
				}
			});
		}
		return convertView;
	}
	
	private void setReplyCommentMessage(TextView textView, String replyUserName, String comment){
		//设置评论消息
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(replyUserName)){
			SpannableString spannableString = new SpannableString("@" + replyUserName + " ");
			int length = spannableString.length();
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.article_detail_reply_color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(spannableString);
		}
		builder.append(comment.trim());
		textView.setText(builder);
	}
}
