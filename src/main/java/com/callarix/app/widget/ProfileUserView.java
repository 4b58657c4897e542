/*
 * Builds the header view for a user's profile page. The constructor inflates one layout and caches
 * its child views. setUserInfo fills those views from a UserInfo, keeps that user and registers
 * this object as the click listener for the four counters and the avatar. onClick then opens other
 * activities using the kept user. A scrolling host can stretch the background image with
 * updateHeaderHeight and spring it back with recoverHeaderHeight, and setIsMaster stores a flag
 * that is forwarded only to the article list.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.post.GalleryActivity;
import com.callarix.app.user.ArticleListActivity;
import com.callarix.app.user.FollowActivity;
import com.callarix.app.user.FollowersActivity;
import com.callarix.app.user.MasterFollowActivity;
import com.callarix.app.widget.imageview.CircleHeadProgressView;
import com.callarix.app.widget.imageview.StretchImageView;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;

/**
 * <pre>
 * Description:    the header view of user center
 * </pre>
 */
public class ProfileUserView implements View.OnClickListener {
	/**
	 * Root of the inflated layout, inflated with no parent, so the host must attach it via
	 * getContentView.
	 */
	private View content;
	private StretchImageView head_bg_view;

	private CircleHeadProgressView profile_chpv;
	private TextView profile_name;
	private ImageView profile_gender;
	/**
	 * Kept between calls: if gender is neither 0 nor 1, the icon from an earlier call is shown
	 * again, or null on the first call.
	 */
	private Drawable genderIcon;
	private TextView profile_location;
	private TextView profile_vip_mark;
	private LinearLayout profile_verify_layout;
	private TextView profile_signature;
	private StatusView status;
	private TextView profile_item_recomment, profile_item_like, profile_item_follow, profile_item_fans;
	private UserInfo mUser;
	private Context mContext;
	/**
	 * HTML templates with the count in bold above a label, e.g. postCount 12 gives
	 * "<strong>12</strong><br />" followed by the label text, which Html.fromHtml renders on two
	 * lines.
	 */
	private static final String PROFILE_ITEM_RECOMMENT_LABEL = "<strong>%d</strong><br />分享";
	private static final String PROFILE_ITEM_LIKE_LABEL = "<strong>%d</strong><br />收藏";
	private static final String PROFILE_ITEM_FOLLOW_LABEL = "<strong>%d</strong><br />关注";
	private static final String PROFILE_ITEM_FANS_LABEL = "<strong>%d</strong><br />粉丝";
	
	/**
	 * Only sent as an extra when the share or like counters open ArticleListActivity.
	 */
	private boolean isMaster;

	public ProfileUserView(Context context) {
		mContext = context;
		content = View.inflate(context, R.layout.activity_guest_user_center_topview, null);
		
		head_bg_view = (StretchImageView) content.findViewById(R.id.head_bg_view);
		profile_chpv = (CircleHeadProgressView) content.findViewById(R.id.profile_chpv);
		profile_name = (TextView) content.findViewById(R.id.profile_name);
		profile_gender = (ImageView) content.findViewById(R.id.gender);
		profile_location = (TextView) content.findViewById(R.id.profile_location);
		profile_vip_mark = (TextView) content.findViewById(R.id.profile_vip_mark);
		profile_verify_layout = (LinearLayout) content.findViewById(R.id.profile_verify_layout);
		profile_signature = (TextView) content.findViewById(R.id.profile_signature);
		status = (StatusView) content.findViewById(R.id.status);
		profile_item_recomment = (TextView) content.findViewById(R.id.profile_item_recomment);
		profile_item_like = (TextView) content.findViewById(R.id.profile_item_like);
		profile_item_follow = (TextView) content.findViewById(R.id.profile_item_follow);
		profile_item_fans = (TextView) content.findViewById(R.id.profile_item_fans);
	}

	/**
	 * A null user changes nothing and keeps the previously stored user and views.
	 */
	public void setUserInfo(UserInfo user) {
		if (user != null) {
			this.mUser = user;
			// An empty photo path leaves whatever images were already shown; the avatar uses the
			// two-argument convertUrl with true, the background the one-argument form.
			if (!TextUtils.isEmpty(user.photopath)) {
				head_bg_view.setImageURI(Uri.parse(PublicUtil.convertUrl(user.photopath)));
				profile_chpv.setImageURI(Uri.parse(PublicUtil.convertUrl(user.photopath, true)));
			}

			// Progress is measured within the current level, e.g. levelScore 100, nextLscore 300,
			// scoreTotal 180 gives progress 80 of a maximum of 200.
			setProgress(user.scoreTotal, user.levelScore);
			profile_chpv.setProgressMax(user.nextLscore - user.levelScore);
			profile_chpv.setLevel(user.level);

			profile_name.setText(user.nickname);
			// 0 = male, 1 = female
			if (user.gender == 0) {
				genderIcon = profile_name.getResources().getDrawable(R.drawable.guest_user_gender_male_icon);
			} else if (user.gender == 1) {
				genderIcon = profile_name.getResources().getDrawable(R.drawable.guest_user_gender_female_icon);
			}
			profile_gender.setImageDrawable(genderIcon);
			profile_gender.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(user.residence)) {
				profile_location.setVisibility(View.GONE);
			} else {
				profile_location.setText(user.residence);
				profile_location.setVisibility(View.VISIBLE);
			}

			if (user.isVerify) {
				profile_verify_layout.setVisibility(View.VISIBLE);
				profile_vip_mark.setText(user.vUserTag);
			} else {
				profile_verify_layout.setVisibility(View.GONE);
			}

			// An empty introduction leaves the signature view's visibility and text as they were.
			if (!TextUtils.isEmpty(user.introduction)) {
				profile_signature.setText(user.introduction);
				profile_signature.setVisibility(View.VISIBLE);
			}

			status.setUserId(user.userId);

			profile_item_recomment.setText(Html.fromHtml(String.format(PROFILE_ITEM_RECOMMENT_LABEL, user.postCount)));
			profile_item_like.setText(Html.fromHtml(String.format(PROFILE_ITEM_LIKE_LABEL, user.collectionCount)));
			profile_item_follow.setText(Html.fromHtml(String.format(PROFILE_ITEM_FOLLOW_LABEL, user.attentionCount)));
			profile_item_fans.setText(Html.fromHtml(String.format(PROFILE_ITEM_FANS_LABEL, user.beattentionCount)));

			// Listeners are attached only here, after mUser is set, which is why onClick can read
			// mUser without a null check.
			profile_item_recomment.setOnClickListener(this);
			profile_item_like.setOnClickListener(this);
			profile_item_follow.setOnClickListener(this);
			profile_item_fans.setOnClickListener(this);
			profile_chpv.setOnClickListener(this);
		}
	}

	/**
	 * Pushes the stored user id to the status view again; requires that setUserInfo has stored a
	 * user first.
	 */
	public void updateCiteState() {
		if (status != null) {
			status.setUserId(mUser.userId);
		}
	}

	/**
	 * Height grows by the scroll amount whatever its sign and is capped at the screen width, e.g.
	 * default 400, scroll -250 gives 650, cut to 600 on a 600 px wide screen.
	 */
	public void updateHeaderHeight(int newScrollValue) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) head_bg_view.getLayoutParams();
		layoutParams.height = head_bg_view.defaultHeight + Math.abs(newScrollValue);
		if (layoutParams.height > Constants.ScreenWidth) {
			layoutParams.height = Constants.ScreenWidth;
		}
		head_bg_view.setLayoutParams(layoutParams);
	}

	public void recoverHeaderHeight() {
		head_bg_view.smoothRecover();
	}

	/**
	 * When the avatar ring is animating, the animation is stopped and restarted around the update
	 * so it runs from the new value; otherwise the value is just set.
	 */
	private void setProgress(int score, int lScore) {

		if (profile_chpv.isStartedAnimation()) {
			profile_chpv.stopAnimation();
			profile_chpv.setProgress(score - lScore);
			profile_chpv.startAnimation();
		} else {
			profile_chpv.setProgress(score - lScore);
		}
	}

	public void startAnimation() {
		profile_chpv.startAnimation();
	}

	public View getContentView() {
		return content;
	}
	
	public void setIsMaster(boolean isMaster){
		this.isMaster = isMaster;
		
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the cached fields.
		if (v == profile_item_recomment) {
			Intent i = new Intent();
			i.setClass(mContext, ArticleListActivity.class);
			i.putExtra("userId", mUser.userId);
			i.putExtra("articleType", "recommend");
			i.putExtra("isMaster",isMaster);
			mContext.startActivity(i);
		} else if (v == profile_item_like) {
			Intent i = new Intent();
			i.setClass(mContext, ArticleListActivity.class);
			i.putExtra("userId", mUser.userId);
			i.putExtra("articleType", "collection");
			i.putExtra("isMaster",isMaster);
			mContext.startActivity(i);
		} else if (v == profile_item_follow) {
			Intent i = new Intent();
			// The viewer's own profile opens MasterFollowActivity, any other user FollowActivity;
			// these and the fans screen receive the id under "user_id", unlike the "userId" key
			// used for article lists.
			if (mUser.userId.longValue() == Profile.getUserId(mContext)) {
				i.setClass(mContext, MasterFollowActivity.class);
			} else {
				i.setClass(mContext, FollowActivity.class);
			}
			i.putExtra("user_id", mUser.userId);
			mContext.startActivity(i);
		} else if (v == profile_item_fans) {
			Intent i = new Intent();
			i.setClass(mContext, FollowersActivity.class);
			i.putExtra("user_id", mUser.userId);
			mContext.startActivity(i);
		} else  if(v == profile_chpv){
			// The avatar opens the gallery with a single image at index 0, using the one-argument
			// URL form rather than the avatar form.
			ArrayList<String> imgs = new ArrayList<String>();
			String portrait = PublicUtil.convertUrl(mUser.photopath);
			imgs.add(portrait);
			GalleryActivity.startGalleryActivity(mContext, imgs, 0, false);
		}
	}


}
