/*
 * Renders one subject as a card with its picture, title and subtitle, and opens
 * SubjectDetialActivity for that subject when tapped.
 */
package com.callarix.app.subjects;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.HomeActivity;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

public class SubjectItemCard extends Card implements Card.OnCardClickListener {

    private SollanorProto.SubjectInfo subjectInfo;

    public SubjectItemCard(Context context, SollanorProto.SubjectInfo info) {
        super(context, R.layout.card_subjects_item);
        subjectInfo = info;
        setOnClickListener(this);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        // The SubjectInfo is set as the view's tag, so code holding just the inflated view can get
        // at the subject.
        view.setTag(subjectInfo);

        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        // The picture URL passes through PublicUtil.convertUrl before parsing, as the topic
        // article cards also do.
        image.setImageURI(Uri.parse(PublicUtil.convertUrl(subjectInfo.getPicUrl())));
        title.setText(subjectInfo.getTitle());
        subtitle.setText(subjectInfo.getSubtitle());
    }

    @Override
    public void onClick(Card card, View view) {
        // The stat event is reported only when the card's context is HomeActivity; taps from other
        // screens open the detail page without it.
        if (mContext instanceof HomeActivity) {
            ReportStatTool.getInstance(mContext).addReportStat(40);
        }
        // The cast requires the card's context to be an Activity.
        SubjectDetialActivity.launch((Activity) mContext, subjectInfo);
    }

}
