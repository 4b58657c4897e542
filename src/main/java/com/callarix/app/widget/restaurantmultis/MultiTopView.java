/*
 * Builds the top of a restaurant detail screen as a vertical LinearLayout with a picture carousel,
 * name, discount badge, tags, star rating, highlight, average cost, an area/address/distance line
 * and one diner's appraisal. The constructor inflates the layout into itself, sizes the carousel
 * and wires click listeners. setResttAggInfo then fills each section from one RestaurantInfo,
 * hiding parts whose data is empty, and reorders pictures through putFirstPicUrlIntoPicList before
 * PicsPagerAdapter renders them. onClick reads the stored mInfo and the user id tagged on the
 * appraiser name to open the appraisal, map, picture or user screens, so those targets need
 * setResttAggInfo to have run first.
 */
package com.callarix.app.widget.restaurantmultis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.restaurant.RestaurantAppraiseActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.restaurant.RestaurantPicActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.CustomRatingBar;
import com.callarix.app.widget.ExpandableTextView;
import com.callarix.app.widget.RestaurantTagsContainView;
import com.callarix.app.widget.ResttTagView;
import com.callarix.app.widget.pageView.CustomPageIndicator;
import com.callarix.app.widget.pageView.LoopViewPager;
import com.callarix.app.widget.picker.util.TextUtil;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.config.Constants;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantAppraise;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttaurantAppraiseUtil;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 餐厅详情的top部分
 */
public class MultiTopView extends LinearLayout implements View.OnClickListener {

    private View pics_view;
    private LoopViewPager pager;
    private CustomPageIndicator indicator;
    private PicsPagerAdapter mAdapter;
    private TextView picCount;
    private View picItem;
    private TextView restaurant_name;
    private ImageView restaurant_hui;
    private ResttTagView tagsView;
    private CustomRatingBar restaurant_level;
    private RestaurantTagsContainView tagsContainer;
    private TextView restaurant_cost;
    private TextView restaurant_addr_info; // 餐厅地址信息：地址和距离
    private PortraitView appraise_user_head;
    private TextView appraise_user_name;
    private ExpandableTextView appraise_content;
    private TextView appraise_more;
    private TextView appraise_user_tag;
    private CustomRatingBar appraise_level;
    private TextView restt_highlight;

    private LayoutInflater mInflater;
    /**
     * Last restaurant passed to setResttAggInfo; onClick reads its id.
     */
    private RestaurantInfo mInfo;

    public MultiTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 1. 加载布局
        View content = mInflater.inflate(R.layout.restaurant_detail_topview,
                this, true);

        // 餐厅图片
        pics_view = content.findViewById(R.id.pics_view);
        pager = (LoopViewPager) content.findViewById(R.id.pager);
        LinearLayout.LayoutParams params = (LayoutParams) pics_view
                .getLayoutParams();
        params.width = Constants.ScreenWidth;
        // The carousel spans the screen width from Constants and a fixed 270dp converted to pixels
        // for the display density, for example 810px at density 3.0.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, content.getResources().getDisplayMetrics());
        pics_view.setLayoutParams(params);
        indicator = (CustomPageIndicator) content.findViewById(R.id.indicator);

        // 餐厅简介
        restaurant_name = (TextView) content.findViewById(R.id.restaurant_name);
        restaurant_hui = (ImageView) content.findViewById(R.id.hui_logo);
        restaurant_level = (CustomRatingBar) content
                .findViewById(R.id.restaurant_level);
        tagsContainer = (RestaurantTagsContainView) content
                .findViewById(R.id.restaurant_tags_layout);
        restaurant_cost = (TextView) content
                .findViewById(R.id.restaurant_cost);
        restaurant_addr_info = (TextView) content
                .findViewById(R.id.restaurant_addr_info);

        // 食客说
        appraise_user_head = (PortraitView) content
                .findViewById(R.id.appraise_user_head);
        appraise_user_name = (TextView) content
                .findViewById(R.id.appraise_user_name);
        appraise_user_name.setOnClickListener(this);
        appraise_content = (ExpandableTextView) content
                .findViewById(R.id.appraise_content);
        appraise_content.setLabelGravity(Gravity.CENTER_HORIZONTAL);
        appraise_more = (TextView) content.findViewById(R.id.appraise_more);
        appraise_more.setOnClickListener(this);

        appraise_user_tag = (TextView) content
                .findViewById(R.id.appraise_user_tag);

        picCount = (TextView) content.findViewById(R.id.picCount);
        picCount.setOnClickListener(this);
        picItem = content.findViewById(R.id.picItem);
        picItem.setOnClickListener(this);

        appraise_level = (CustomRatingBar) content
                .findViewById(R.id.appraise_level);
        restt_highlight = (TextView) content
                .findViewById(R.id.restt_highlight);
        tagsView = (ResttTagView) content.findViewById(R.id.tagsView);
    }

    /**
     * 设置餐厅信息的详情
     */
    public void setResttAggInfo(RestaurantInfo info) {
        // A null restaurant leaves mInfo and every view as they were.
        if (info == null) {
            return;
        } else {
            mInfo = info;
        }

        // 餐厅图片
        List<SollanorProto.PicInfo> picList = PBConvertUtils
                .parsePicBytesToPicInfoList(mInfo.picList);
        picList = putFirstPicUrlIntoPicList(picList, mInfo.firstPicUrl);
        // The adapter is replaced only for a non-empty list; with no pictures the pager keeps
        // whatever adapter it already had.
        if (picList != null && picList.size() > 0) {
            mAdapter = new PicsPagerAdapter(picList);
            pager.setAdapter(mAdapter);
            indicator.setViewPager(pager);
        }

        // Paging and the dot indicator are enabled only from two pictures upward, so a single
        // picture stays fixed.
        if (picList == null || picList.size() < 2) {
            pager.setScrollable(false);
            indicator.setVisibility(GONE);
        } else {
            pager.setScrollable(true);
            indicator.setVisibility(VISIBLE);
        }

        pager.setCurrentItem(0);

        // The counter shows the picCount field, not the size of the list built above, which may
        // also hold a synthesized first picture.
        picCount.setText(String.valueOf(info.picCount));

        // 餐厅简述
        if (!TextUtils.isEmpty(info.title)) {
            restaurant_name.setText(info.title);
            restaurant_name.setVisibility(View.VISIBLE);
        } else {
            restaurant_name.setVisibility(View.GONE);
        }

        // 优惠标识
        if (info.batch == null) {
            restaurant_hui.setVisibility(View.GONE);
        } else {
            restaurant_hui.setVisibility(View.VISIBLE);
        }

        // 餐厅标签
        List<String> tags = PBConvertUtils
                .parseBytesToStringList(info.tags);
        // Tags are pushed only when at least one parses; otherwise tagsView keeps what it showed
        // before.
        if (tags != null && tags.size() > 0) {
            tagsView.setTags(tags);
        }

        // 餐厅星级
        restaurant_level.setRating(info.starLevel);
        // A rating of 0 hides the stars rather than showing them empty.
        if (info.starLevel == 0) {
            restaurant_level.setVisibility(View.GONE);
        } else {
            restaurant_level.setVisibility(View.VISIBLE);
        }

        // 餐厅高亮信息
        if (TextUtils.isEmpty(info.highlight)) {
            restt_highlight.setVisibility(View.GONE);
        } else {
            restt_highlight.setText(info.highlight);
            restt_highlight.setVisibility(View.VISIBLE);
        }

        // 人均消费
        int avgExp = (int) info.avgExpense;
        // Average cost is rounded half up by hand: the cast truncates, then a fraction of 0.5 or
        // more adds one, so 97.5 becomes 98 and 97.4 stays 97. A result of zero or less hides the
        // label.
        if (info.avgExpense - avgExp >= 0.5) {
            avgExp += 1;
        }

        if (avgExp > 0) {
            restaurant_cost.setVisibility(View.VISIBLE);
            restaurant_cost.setText(getContext().getString(
                    R.string.restaurant_cost_label, avgExp));// 98/人.
        } else {
            restaurant_cost.setVisibility(View.GONE);
        }

        // Registered here rather than in the constructor, so the address line only opens the map
        // once data has been set.
        restaurant_addr_info.setOnClickListener(this);
        String distance = "";
        // The separators are part of the pieces: the distance gets a leading " · " only when it is
        // positive, and the area name a trailing one only when it is non-empty, so a missing part
        // adds no separator of its own.
        if (mInfo.distence > 0) {
            distance = " · " + PublicUtil.getDistanceLabel(mInfo.distence);
        }
        String areaInfo = "";
        if (!TextUtils.isEmpty(mInfo.areaName)) {
            areaInfo = mInfo.areaName + " · ";
        }
        restaurant_addr_info
                .setText(getContext().getString(
                        R.string.restaurant_address_distance_label, areaInfo,
                        mInfo.resttName, distance));

        // 所有食客说
        appraise_more.setText(getContext().getString(
                R.string.restaurant_detail_all_appraise_label,
                info.totalAppraise));

        RestaurantAppraise appraise = null;
        // Embedded appraisal bytes take precedence, and only when they are absent is the first
        // appraisal loaded by restaurant id. A parse failure leaves appraise null, so the
        // appraisal views keep their previous contents.
        if (mInfo.appr != null && mInfo.appr.length > 0) {
            try {
                SollanorProto.ResttAppraise apprProto = SollanorProto.ResttAppraise
                        .parseFrom(mInfo.appr);
                appraise = ResttaurantAppraiseUtil.convertAppraiseToModel(
                        mInfo.resttId, apprProto);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        } else {
            // 没有附带点评时, 加载第一条点评内容
            appraise = ResttaurantAppraiseUtil
                    .loadFirstAppraise(info.resttId);
        }

        // 第一条点评内容
        if (appraise != null) {
            // 点评人信息
            appraise_user_head.setPortrait(appraise.userId,
                    appraise.headerPicUrl, appraise.userLevel,
                    appraise.userIsv);
            appraise_user_name.setText(appraise.nickName);
            // The user id stored as the tag is what onClick parses to open that user's page.
            appraise_user_name.setTag(appraise.userId);

            /* 	点评人与餐厅的关系 */
            appraise_user_tag.setText("");
            List<String> likeTags = PBConvertUtils.parseBytesToStringList(appraise.tags);
            if (likeTags != null) {
                appraise_user_tag.setVisibility(View.VISIBLE);
                for (int i = 0; i < likeTags.size(); i++) {
                    appraise_user_tag.append("同喜欢");
                    appraise_user_tag.append(likeTags.get(i));
                    if (i != likeTags.size() - 1)
                        appraise_user_tag.append("/");
                }
            } else {// 该用户喜欢的标签空, 隐藏
                appraise_user_tag.setVisibility(View.GONE);
            }

            // 点评内容
            appraise_content.setText(appraise.text);
            appraise_level.setRating(appraise.starLevel);

            // 点评星级
            if (appraise.starLevel == 0) {
                appraise_level.setVisibility(View.GONE);
            } else {
                appraise_level.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts the picture whose URL equals firstPicUrl at the front. With no first URL the list is
     * returned unchanged, possibly null. If any entry matches, a reordered copy is returned: [a,
     * b, c] with first b gives [b, a, c]. With no match, a synthesized entry named fake, carrying
     * that URL and one tag at position 0,0, is inserted at index 0 of the given list itself, which
     * is returned: [a, b] with first d gives [d, a, b].
     */
    private List<SollanorProto.PicInfo> putFirstPicUrlIntoPicList(
            List<SollanorProto.PicInfo> picList, String firstPicUrl) {
        if (TextUtil.isEmpty(firstPicUrl)) {
            return picList;
        }

        boolean needFake = true;
        // A null list becomes an empty one so the synthesized entry has somewhere to go.
        if (picList == null) {
            needFake = true;
            picList = new ArrayList<SollanorProto.PicInfo>(1);
        }

        LinkedList<SollanorProto.PicInfo> copyList = new LinkedList<SollanorProto.PicInfo>();
        SollanorProto.PicInfo picInfo = null;
        for (int i = 0; i < picList.size(); i++) {
            picInfo = picList.get(i);
            if (picInfo.getUrl().equals(firstPicUrl)) {
                needFake = false;
                // Each match is inserted at index 0, so if several pictures share the URL the last
                // one ends up first.
                copyList.add(0, picInfo);
            } else {
                copyList.add(picInfo);
            }
        }

        if (needFake) {
            SollanorProto.PicTag tag = SollanorProto.PicTag
                    .newBuilder().setType(4).setPosx(0).setPosy(0)
                    .build();
            ArrayList<SollanorProto.PicTag> tags = new ArrayList<SollanorProto.PicTag>(1);
            tags.add(tag);
            picInfo = SollanorProto.PicInfo.newBuilder()
                    .setName("fake").setUrl(firstPicUrl).addAllTags(tags)
                    .build();
            picList.add(0, picInfo);
            return picList;
        } else {
            return new ArrayList<SollanorProto.PicInfo>(copyList);
        }
    }


    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The casts to Activity here and below assume the view was inflated with an activity
        // context.
        if (v == appraise_more) {
            RestaurantAppraiseActivity.launch((Activity) getContext(),
                    mInfo.resttId);
        } else if (v == restaurant_addr_info) {
            // The map opens only when the host is RestaurantDetailActivity; elsewhere the tap does
            // nothing.
            if (getContext() instanceof RestaurantDetailActivity) {
                ((RestaurantDetailActivity) getContext()).startMap();
            }
        } else if (v == picItem || v == picCount) {
            // Both the picture area and its counter open the gallery at index 0.
            RestaurantPicActivity.lauch((Activity) v.getContext(),
                    mInfo.resttId, 0);
        } else if (v == appraise_user_name && null != v.getTag()) {
            // Reached only after setResttAggInfo tagged the name with a user id; the tag's string
            // form is parsed back to a long, so it must be numeric.
            long userId = Long.parseLong(v.getTag().toString());
            Intent intent = new Intent(getContext(),
                    GuestUserCenterActivity.class);
            intent.putExtra("userId", userId);
            // NEW_TASK lets the start succeed even when getContext() is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }


    class PicsPagerAdapter extends PagerAdapter {

        /**
         * The list passed to the constructor is held directly, so setPics clears and refills that
         * same list object.
         */
        private List<SollanorProto.PicInfo> mPics;

        public PicsPagerAdapter(List<SollanorProto.PicInfo> pics) {
            this.mPics = pics;
        }

        public void setPics(List<SollanorProto.PicInfo> pics) {
            if (this.mPics == null) {
                this.mPics = new ArrayList<SollanorProto.PicInfo>();
            }
            mPics.clear();
            mPics.addAll(pics);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPics == null ? 0 : mPics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (mPics != null) {
                view = mInflater.inflate(R.layout.adapter_article_detail_pics,
                        container, false);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
                // Each URL goes through PublicUtil.convertUrl; an empty result leaves the image
                // unset, but the page is still added.
                String url = PublicUtil.convertUrl(mPics.get(position).getUrl());
                if (!TextUtils.isEmpty(url)) {
                    imageView.setImageURI(Uri.parse(url));
                }
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, once the pager no longer keeps that
            // page.
            container.removeView((View) object);
        }

    }

}
