/*
 * Comment counterpart of the appraisal card. It inflates its own comment layout but binds the same
 * RestaurantAppraise fields: portrait, nickname, submit time, star rating, expandable text and
 * decoded tags. Expansion of the text is reported back through the auto-scroll listener inherited
 * from BaseAppraiseCard, passing this card.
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
 * 评论卡片
 */
public class RestaurantCommentCard extends BaseAppraiseCard implements ExpandableTextView.OnExpandedListener {

    /**
     * The only data source, with no setter, so showing different content needs a new card.
     */
    private RestaurantAppraise appraise;

    public RestaurantCommentCard(Context context, RestaurantAppraise appraise) {
        super(context, R.layout.card_restaurant_comment);
        this.appraise = appraise;
    }
    private PortraitView head;
    private TextView nickname;
    private TextView time;
    private RatingBar level;
    private ExpandableTextView appraise_content;
    private RestaurantTagsContainView tag;

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        head = (PortraitView)view.findViewById(R.id.head);
        nickname = (TextView)view.findViewById(R.id.nickname);
        time = (TextView)view.findViewById(R.id.time);
        level = (RatingBar)view.findViewById(R.id.level);
        appraise_content = (ExpandableTextView)view.findViewById(R.id.appraise_content);
        appraise_content.setOnExpandedListener(this);
        tag = (RestaurantTagsContainView)view.findViewById(R.id.tag);
        //绑定数据
        head.setPortrait(appraise.userId, appraise.headerPicUrl, 0, false);
        nickname.setText(appraise.nickName);
        time.setText(PublicUtil.parseTime(appraise.submitTime));
        level.setRating(appraise.starLevel);
        appraise_content.setText(appraise.text);
        // Tags are bound last here; a null decode result skips setTags after the old tag views
        // have already been cleared.
        final List<String> tags = PBConvertUtils.parseBytesToStringList(appraise.tags);
        tag.setGravity(-1);
        tag.removeAllViews();
        if (tags != null) {
            tag.setTags(tags);
        }

    }

    @Override
    public void onExpanded(final boolean isExpand) {
        // Only an expansion leads to a scroll request, and only when a listener is set once the
        // 100 ms delay has passed; collapsing does nothing.
        appraise_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isExpand && mScrollListener != null) {
                    mScrollListener.onAutoScroll(RestaurantCommentCard.this);
                }
            }
        },100);
    }
}
