/*
 * Shows one answer as a card. The constructor stores the answer protobuf and converts 25 dp to
 * pixels once. setupInnerViewElements then fills the answer text, avatar, nickname and relative
 * time into the inflated layout. Tapping the avatar opens that user's guest profile. The click
 * handler casts mContext to Activity, so the card must be created with an Activity context.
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
 * Answer card 
 */
public class QAListAnswerItemCard extends Card implements View.OnClickListener {

	private SollanorProto.QuestionAnswer  mAnswer;

	private final int width;
	
	public QAListAnswerItemCard(Context context, SollanorProto.QuestionAnswer answer) {
		super(context, R.layout.card_qa_answer_list_item);
		mAnswer = answer;
		// This is 25 dp scaled by screen density, e.g. 75 px at density 3.0. It is passed,
		// together with the view, to the avatar's setImageURI overload.
		width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getContext().getResources()
                .getDisplayMetrics());
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		
		TextView answer_content = (TextView)view.findViewById(R.id.answer_content);
		answer_content.setText(mAnswer.getContent());
		
		CircleImageView imageView = (CircleImageView) view.findViewById(R.id.portrait);
        imageView.setImageURI(UriUtil.parseUriOrNull(PublicUtil.convertUrl(mAnswer.getHeadpicUrl(), true)),
        		imageView, width);		
        imageView.setOnClickListener(this);
        
        TextView userName = (TextView) view.findViewById(R.id.username);
        userName.setText(mAnswer.getNickName());
        
        TextView answer_time = (TextView)view.findViewById(R.id.asked_time);
        // Multiplying by 1000L turns the stored seconds into milliseconds in long arithmetic, so
        // 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
        answer_time.setText(PublicUtil.getResidualTime(mAnswer.getCrTime()*1000L));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.portrait) {
            GuestUserCenterActivity.startGuestUserCenterActivity((Activity) mContext,
            		mAnswer.getUserId());
        }
	}
}
