/*
 * Shows a question summary card with its text, avatar, nickname, creation date and answer count.
 * There are two click paths. A tap on the whole card, registered in the constructor, opens the
 * question detail screen. A tap on the avatar opens the asker's guest profile. The isQADetial flag
 * is fixed at construction and adjusts the arrow and divider for use in detail mode. Both handlers
 * cast mContext to Activity, so the card needs an Activity context.
 */
package com.callarix.app.QA;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.imageview.CircleImageView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.facebook.common.util.UriUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Question card
 */
public class QAListQuestionItemCard extends Card implements Card.OnCardClickListener, View.OnClickListener {
	
	private final int width;
	private SollanorProto.Question mQuestion;
	
	private boolean isQADetial = false;
	
	public QAListQuestionItemCard(Context context, SollanorProto.Question question, boolean isQADetial) {
		super(context, R.layout.card_qa_question_list_item);
		mQuestion = question;
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getContext().getResources()
                .getDisplayMetrics());
		// Registers this card as its own card-level click listener, which routes whole-card taps
		// to onClick(Card, View) rather than to the avatar handler.
		setOnClickListener(this);
		this.isQADetial = isQADetial;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		
		TextView question = (TextView)view.findViewById(R.id.question);
		question.setText(mQuestion.getContent());
		
		CircleImageView imageView = (CircleImageView) view.findViewById(R.id.portrait);
        imageView.setImageURI(UriUtil.parseUriOrNull(PublicUtil.convertUrl(mQuestion.getHeadpicUrl(), true)),
        		imageView, width);		
        imageView.setOnClickListener(this);
        
        TextView userName = (TextView) view.findViewById(R.id.username);
        userName.setText(mQuestion.getNickname());
        
        TextView asked_time = (TextView)view.findViewById(R.id.asked_time);
        // Shows a date-only format, unlike the answer card's relative time. The 1000L factor turns
        // the stored seconds into long milliseconds.
        asked_time.setText(PublicUtil.getYMDDate(mQuestion.getCrTime()*1000L));
        
        TextView answers = (TextView) view.findViewById(R.id.answer_count);
        answers.setText(mContext.getString(R.string.answers_count, mQuestion.getAnswersCount()));
        
        View divider = view.findViewById(R.id.divider); 
        // In detail mode the arrow appears only when at least one answer exists, and the divider
        // is hidden in either case. Outside detail mode neither view is touched here.
        if (isQADetial) {
        	if (mQuestion.getAnswersCount() > 0)
        		view.findViewById(R.id.arrow_selected).setVisibility(View.VISIBLE);
        	divider.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(Card card, View view) {
		QADetialActivity.launch((Activity) mContext, mQuestion);
	}

	@Override
	public void onClick(View v) {
		  if (v.getId() == R.id.portrait) {
	            GuestUserCenterActivity.startGuestUserCenterActivity((Activity) mContext,
	                    mQuestion.getUserId());
	        }	
	}

}
