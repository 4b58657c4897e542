/*
 * Renders one restaurant appraisal: the author's portrait and nickname, decoded tags, formatted
 * submit time, star rating and expandable text. All of it is bound inside setupInnerViewElements
 * from the RestaurantAppraise given to the constructor. When the text is expanded, the card asks
 * the listener inherited from BaseAppraiseCard to scroll to it.
 */
package com.callarix.app.restaurant.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.ExpandableTextView;
import com.callarix.app.widget.RestaurantTagsContainView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantAppraise;
import com.callarix.util.PublicUtil;

import java.util.List;

/**
 * 评价卡片
 */
public class RestaurantAppraiseCard extends BaseAppraiseCard implements ExpandableTextView.OnExpandedListener {

    /**
     * Fixed at construction; every setup rebinds from this same object.
     */
    private RestaurantAppraise appraise;

    public RestaurantAppraiseCard(Context context, RestaurantAppraise appraise) {
        super(context, R.layout.card_restaurant_appraise_item);
        this.appraise = appraise;
    }

    private PortraitView head ;
    private TextView nickname;
    private RestaurantTagsContainView tag;
    private TextView time;
    private RatingBar level;
    private ExpandableTextView appraise_content;


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        head = (PortraitView)view.findViewById(R.id.head);
        nickname = (TextView)view.findViewById(R.id.nickname);
        tag = (RestaurantTagsContainView)view.findViewById(R.id.tag);
        time = (TextView)view.findViewById(R.id.time);
        level = (RatingBar)view.findViewById(R.id.level);
        appraise_content = (ExpandableTextView)view.findViewById(R.id.appraise_content);
        appraise_content.setOnExpandedListener(this);
        //bind value
        head.setPortrait(appraise.userId, appraise.headerPicUrl, 0, false);
        nickname.setText(appraise.nickName);

        // Tags arrive as bytes and are decoded on each setup; a null result leaves the container
        // empty.
        final  List<String> tags = PBConvertUtils.parseBytesToStringList(appraise.tags);
        tag.setGravity(-1);
        // Clearing before setTags stops a second setup from stacking tag views.
        tag.removeAllViews();
        if (tags != null) {
            tag.setTags(tags);
        }

        time.setText(PublicUtil.parseTime(appraise.submitTime));
        level.setRating(appraise.starLevel);
        appraise_content.setText(appraise.text);
    }

    @Override
    public void onExpanded(final boolean isExpand) {

        // The check runs 100 ms later on the text view's queue. isExpand is captured at call time,
        // while mScrollListener is read only when the runnable runs, and collapsing never triggers
        // a scroll.
        appraise_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isExpand && mScrollListener != null) {
                    mScrollListener.onAutoScroll(RestaurantAppraiseCard.this);
                }
            }
        },100);
    }
}
