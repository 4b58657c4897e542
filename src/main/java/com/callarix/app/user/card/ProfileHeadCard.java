/*
 * Card showing a user's head image inside a level progress ring, the score, the post, like,
 * attention and fan counts, and routing taps on those areas to other screens. Each setter clamps
 * or stores its value in a field and writes it to a view. setupInnerViewElements binds the views
 * and then replays the stored fields through the same setters, so a freshly bound view shows the
 * last values set. The isMaster flag chooses between showing the score row and the add-attention
 * row, and is forwarded to the profile and article screens.
 */
package com.callarix.app.user.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.user.ArticleListActivity;
import com.callarix.app.user.FollowActivity;
import com.callarix.app.user.FollowersActivity;
import com.callarix.app.user.MasterFollowActivity;
import com.callarix.app.user.PersonalProfileActivity;
import com.callarix.app.widget.StatusView;
import com.callarix.app.widget.imageview.CircleHeadProgressView;
import com.callarix.config.Profile;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class ProfileHeadCard extends Card implements View.OnClickListener {

	private int mPostCount = 0;
	private int mLikeCount = 0;
	private int mFansCount = 0;
	private int mAttentionCount = 0;
	private int mLevelMax = 0;
	private int mLevel = 0;
	private int mScore = 0;
	/**
	 * Score bounds of the current level: the ring's range is mNextScore - mLScore and its progress
	 * is mScore - mLScore.
	 */
	private int mLScore = 0;
	private int mNextScore = 0;
	private Context mContext;
	private String mHeadPic = "";
	private boolean isMaster = true;
	/**
	 * Stays -1 until the constructor sets it; given to the follow widget and put in the profile,
	 * article and follow intents.
	 */
	private long mUserId = -1;

	private LinearLayout profile_ll_score;
	private LinearLayout profile_ll_recommend;
	private LinearLayout profile_ll_like;
	private LinearLayout profile_ll_attention;
	private LinearLayout profile_ll_fans;
	private LinearLayout profile_ll_addAttention;

	private TextView profile_tv_score;
	private TextView profile_tv_recommendNum;
	private TextView profile_tv_likeNum;
	private TextView profile_tv_attentionNum;
	private TextView profile_tv_fansNum;

	private CircleHeadProgressView profile_chpv;

	private Button profile_btn_rule;

	private StatusView profile_sv_addAttention;


	
	public ProfileHeadCard(Context context,long userId, boolean isMaster) {
		super(context, R.layout.card_profile_head);
		mContext = context;
		mUserId = userId;
		this.isMaster = isMaster;
	}

	/**
	 * 更新关注状态
	 */
	public void updateFollowStatus() {
		// The null check lets this run before setupInnerViewElements, where it does nothing; setup
		// passes the id itself.
		if (profile_sv_addAttention != null) {
			profile_sv_addAttention.setUserId(mUserId);
		}
	}
	
	/**
	 * Sets the ring's range to the span of the current level, e.g. lScore 100 and nextScore 300
	 * give a maximum of 200. Like the other view setters here, it needs the views bound by
	 * setupInnerViewElements first.
	 */
	public void setProgressMax(int lScore, int nextScore) {
		mNextScore = nextScore;
		mLScore = lScore;
		profile_chpv.setProgressMax(mNextScore - mLScore);
	}

	/**
	 * Progress is the score gained inside the level: score 250 with lScore 100 shows 150 of the
	 * range. A running animation is stopped before the value changes and started again afterwards.
	 */
	public void setProgress(int score, int lScore) {
		mScore = score;
		mLScore = lScore;
		if (profile_chpv.isStartedAnimation()) {
			profile_chpv.stopAnimation();
			profile_chpv.setProgress(mScore - mLScore);
			profile_chpv.startAnimation();
		} else {
			profile_chpv.setProgress(mScore - mLScore);
		}
	}

	public void startAnimation() {
		profile_chpv.startAnimation();
	}

	/**
	 * The level is clamped before display, so -2 shows as level 0.
	 */
	public void setLevel(int lev) {
		mLevel = getPositiveNum(lev);
		profile_chpv.setLevel(mLevel);
	}

	/**
	 * The clamped value is what goes into the profile_score format string.
	 */
	public void setScore(int score) {
		mScore = getPositiveNum(score);
		profile_tv_score.setText(String.format(
				mContext.getString(R.string.profile_score), mScore));
	}

	/**
	 * Null or empty URLs are ignored and mHeadPic keeps its previous value. It starts empty, so
	 * the replay in setup does nothing until a URL arrives. The URL is also set as the view's tag.
	 */
	public void setHeadPic(String url) {
		if (!TextUtils.isEmpty(url)) {
			mHeadPic = url;
			profile_chpv.setTag(mHeadPic);
			profile_chpv.setImageURI(Uri.parse(mHeadPic));
		}
	}

	public void setPostCount(int count) {
		mPostCount = getPositiveNum(count);
		profile_tv_recommendNum.setText("" + mPostCount);
	}

	public void setFansCount(int count) {
		mFansCount = getPositiveNum(count);
		profile_tv_fansNum.setText("" + mFansCount);
	}

	public void setAttentionCount(int count) {
		mAttentionCount = getPositiveNum(count);
		profile_tv_attentionNum.setText("" + mAttentionCount);
	}

	public void setLikeCount(int count) {
		mLikeCount = getPositiveNum(count);
		profile_tv_likeNum.setText("" + mLikeCount);
	}

	public void setIsAnimation(boolean isAnimation) {
		if (profile_chpv != null) {
			profile_chpv.setIsAnimation(isAnimation);
		}
	}
	
	/**
	 * Clamps to zero: -3 becomes 0, 7 stays 7.
	 */
	private int getPositiveNum(int num) {
		return num <= 0 ? 0 : num;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, final View view) {
		super.setupInnerViewElements(parent, view);
		profile_ll_score = (LinearLayout) view
				.findViewById(R.id.proflie_ll_score);
		profile_ll_recommend = (LinearLayout) view
				.findViewById(R.id.profile_ll_recommend);
		profile_ll_like = (LinearLayout) view.findViewById(R.id.profile_ll_like);
		profile_ll_attention = (LinearLayout) view.findViewById(R.id.profile_ll_attention);
		profile_ll_fans = (LinearLayout) view.findViewById(R.id.profile_ll_fans);
		profile_ll_addAttention=(LinearLayout) view.findViewById(R.id.profile_ll_addAttention);
		
		profile_tv_score = (TextView) view.findViewById(R.id.profile_tv_score);
		profile_tv_recommendNum = (TextView) view
				.findViewById(R.id.profile_tv_recommendNum);
		profile_tv_likeNum = (TextView) view.findViewById(R.id.profile_tv_likeNum);
		profile_tv_attentionNum = (TextView) view.findViewById(R.id.profile_tv_attentionNum);
		profile_tv_fansNum = (TextView) view.findViewById(R.id.profile_tv_fansNum);

		profile_chpv = (CircleHeadProgressView) view
				.findViewById(R.id.profile_chpv);
		profile_btn_rule = (Button) view.findViewById(R.id.profile_btn_rule);
		profile_sv_addAttention=(StatusView) view.findViewById(R.id.profile_sv_addAttention);
		// Wraps the rule label in u tags and renders it with Html.fromHtml so the button text
		// appears underlined.
		profile_btn_rule.setText(Html.fromHtml("<u>"
				+ mContext.getString(R.string.profile_rule) + "</u>"));
		profile_ll_recommend.setOnClickListener(this);
		profile_ll_like.setOnClickListener(this);
		profile_ll_attention.setOnClickListener(this);
		profile_ll_fans.setOnClickListener(this);
		profile_btn_rule.setOnClickListener(this);
		profile_sv_addAttention.setUserId(mUserId);
		// Replays the stored values into the newly bound views. setProgress runs before
		// setProgressMax here, so the ring receives its value before its range.
		setLevel(mLevel);
		setProgress(mScore, mLScore);
		setProgressMax(mLScore, mNextScore);
		setHeadPic(mHeadPic);
		setAttentionCount(mAttentionCount);
		setFansCount(mFansCount);
		setPostCount(mPostCount);
		setLikeCount(mLikeCount);
		profile_chpv.setOnClickListener(this);
		// When isMaster is true the score text is filled and its row shown, and the add-attention
		// row is hidden; otherwise the reverse, and setScore is not called.
		if(isMaster){
			setScore(mScore);
			profile_ll_score.setVisibility(View.VISIBLE);
			profile_ll_addAttention.setVisibility(View.GONE);
		}else{
			profile_ll_score.setVisibility(View.GONE);
			profile_ll_addAttention.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the head view if it has been bound; before setup this does nothing.
	 */
	public void recycleHead() {
		if (profile_chpv != null) {
			profile_chpv.clear();
		}
	}

	private int testRunCount = 0;

	@Override
	public void onClick(View v) {
		// One intent is filled for the tapped view and started once at the end. The rule button
		// case returns early because it launches its own screen.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.profile_chpv:
			i.setClass(mContext, PersonalProfileActivity.class);
			i.putExtra("userId", mUserId);
			i.putExtra("isMaster", isMaster);
			break;
		case R.id.profile_ll_recommend:
			i.setClass(mContext, ArticleListActivity.class);
			i.putExtra("userId", mUserId);
			i.putExtra("articleType", "recommend");
			i.putExtra("isMaster", isMaster);
			break;
		case R.id.profile_ll_like:
			i.setClass(mContext, ArticleListActivity.class);
			i.putExtra("userId", mUserId);
			i.putExtra("articleType", "collection");
			i.putExtra("isMaster", isMaster);
			break;
		case R.id.profile_ll_attention:
			// Compares against the logged-in id from Profile: the own list opens
			// MasterFollowActivity and anyone else's opens FollowActivity. Both follow screens
			// read the id under "user_id", not the "userId" key used above.
			if(mUserId == Profile.getUserId(mContext)){
				i.setClass(mContext, MasterFollowActivity.class);
			}else{
				i.setClass(mContext, FollowActivity.class);
			}
			i.putExtra("user_id", mUserId);
			break;
		case R.id.profile_ll_fans:
			i.setClass(mContext, FollowersActivity.class);
			i.putExtra("user_id", mUserId);
			break;
			
		case R.id.profile_btn_rule:
			// Casts the context to Activity, so the card must be created with an Activity context
			// for this button to work.
			WebActivity.launch((Activity) mContext, PublicUtil.getScoreHtml5Url(), null);
			return;
		}
		mContext.startActivity(i);
	}

}
