/*
 * Builds the header shown above a topic: a card with a banner, the creator's portrait and name,
 * the creation time, the introduction, an attendance count and the topic name. The constructor
 * inflates the layout once and keeps references to its child views. Calling setTopicId with a
 * nonzero id queues a network request. When the reply carries no error, the listener fills the
 * views and posts a TopicInfoResultEvent on the default EventBus, so other components receive the
 * same topic details.
 */
package com.callarix.app.widget.topicmultis;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.event.TopicInfoResultEvent;
import com.callarix.net.request.topics.GetTopicInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto.SCGetTopicDetail;
import com.callarix.pb.SollanorProto.SmpUserInfo;
import com.callarix.pb.SollanorProto.TopicDetail;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.view.CardView;

public class MultiTopView extends LinearLayout {

    private LayoutInflater mInflater;

    private CardView mPostProcessCardView;
    private SimpleDraweeView mSubjectsBanner;
    private PortraitView mAnchorHead;
    private TextView mAnchorName, mPublishTime, mTopicContent, mAttendCount, top_topic_name;

    public MultiTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as parent so its layout params are resolved, but not attached until
        // addView below.
        View content = mInflater.inflate(R.layout.subjects_information_topview, this, false);
        mPostProcessCardView = (CardView)content.findViewById(R.id.post_process_cardview);
        mSubjectsBanner = (SimpleDraweeView)content.findViewById(R.id.subjects_banner);
        mAnchorHead = (PortraitView)content.findViewById(R.id.anchor_head);
        mAnchorName = (TextView)content.findViewById(R.id.anchor_name);
        mPublishTime = (TextView)content.findViewById(R.id.publish_time);
        mTopicContent = (TextView)content.findViewById(R.id.topic_content);
        mAttendCount = (TextView)content.findViewById(R.id.attend_count);
        top_topic_name = (TextView)content.findViewById(R.id.top_topic_name);
        addView(content);
    }

    public void setTopicId(long topicId) {
        // An id of 0 is treated as unset and sends no request.
        if (topicId != 0) {
            request(topicId);
        }
    }

    private void request(long topicId) {
        GetTopicInfoRequest topicRequest = new GetTopicInfoRequest(topicId,
                listener);
        // The request runs asynchronously through the application's shared queue, and its result
        // arrives in listener.
        SollaNorApplication.getRequestQueue().add(topicRequest);
    }

    Response.Listener<SCGetTopicDetail> listener = new Response.Listener<SCGetTopicDetail>() {
        @Override
        public void onResponse(int errCode, SCGetTopicDetail response) {
            // Only errCode 0 updates the views; any other code leaves them unchanged and posts no
            // event.
            if (errCode == 0) {
                TopicDetail topicDetail = response.getInfo();
                String url = PublicUtil.convertUrl(topicDetail.getBannerUrl());
                mSubjectsBanner.setImageURI(Uri.parse(url));
                SmpUserInfo user = topicDetail.getCreator();
                String headUrl = PublicUtil.convertUrl(user.getHeadPicUrl(),true);
                mAnchorHead.setPortrait(user.getUserid(), headUrl, 0, user.getIsv());
                mAnchorName.setText(topicDetail.getCreator().getNickName());
                // The value is treated as seconds and scaled to milliseconds, widening to long
                // before the multiply. For example, 1,500,000,000 s becomes 1,500,000,000,000 ms,
                // far beyond Integer.MAX_VALUE.
                mPublishTime.setText(PublicUtil.getTopicCreateTimeString((long)topicDetail
                        .getCreatetime() * 1000));
                mTopicContent.setText(topicDetail.getIntroduction());
                // The people count fills the placeholder of a formatted string resource.
                mAttendCount.setText(getResources().getString(R.string.topic_attend_count,
                        topicDetail.getPeoplenumber()));
                // The topic name is wrapped in '#' on both sides, so foo becomes #foo#.
                top_topic_name.setText("#" + topicDetail.getTopicText() + "#");

                // Posted only after every view is filled, carrying the same TopicDetail the views
                // were built from.
                EventBus.getDefault().post(new TopicInfoResultEvent(topicDetail));
            }
        }
    };

    /**
     * Exposes the card view found once in the constructor to callers.
     */
    public CardView getPostProcessCardView() {
        return mPostProcessCardView;
    }
}
