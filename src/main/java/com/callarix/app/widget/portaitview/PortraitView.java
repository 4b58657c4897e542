/*
 * Stacks a circular avatar with a verification badge and a level badge over its bottom-left
 * corner, and opens the user's profile when the avatar is tapped. The constructor reads sizes from
 * styled attributes and adds the portrait, then the verify badge, then the level badge. Both
 * setPortrait variants build a click listener, or none when userId is 0, and pass it to
 * setPortraitInner, which loads the image and picks which badge to show. The single-argument
 * onClick reads the user id from a view tag, while the listener-taking variant captures the id
 * directly.
 */
package com.callarix.app.widget.portaitview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.generic.RoundingParams;

public class PortraitView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Field initializers run after the super constructor and before the constructor body, so this
	 * default is ready when the attributes are read.
	 */
	private int defaultPortraitWidth = getResources().getDimensionPixelSize(
			R.dimen.portrait_width);

	private int portraitWidth;
	private TextView levelView;
	private SmallDraweeView portraitImageView;
	private ImageView verifyView;

	public PortraitView(Context context) {
		this(context, null);
	}

	public PortraitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PortraitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A 25 dip default for the badges' left margin, in pixels, used when the attribute is
		// absent.
		int levelIconMarginLeft = PublicUtil.dip2px(getContext(), 25);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.portrait_view);
		// 获取用户头像大小
		portraitWidth = typedArray.getDimensionPixelSize(
				0, defaultPortraitWidth);
		// 获取等级控件和 验证控件的左边距
		levelIconMarginLeft = typedArray.getDimensionPixelSize(
				2,
				levelIconMarginLeft);
		// Attribute index 1 is the white ring width around the avatar, 1 dip by default.
		int portraitBorderWidth = typedArray.getDimensionPixelSize(
				1,
				PublicUtil.dip2px(context, 1));
		// 获取验证图标的 大小
		int verifyIconWidth = typedArray.getDimensionPixelSize(
				3, 0);
		int verifyIconHeight = typedArray.getDimensionPixelSize(
				4, 0);
		typedArray.recycle();

		// The order of adds sets the drawing order: both badges sit at the same bottom-left spot
		// above the avatar, and the level badge is drawn on top of the verify icon.
		addPortraitView(context, portraitBorderWidth);
		addVerifyView(context, levelIconMarginLeft, verifyIconWidth,
				verifyIconHeight);
		addLevelView(context, levelIconMarginLeft);
	}

	private void addLevelView(Context context, int levelIconMarginLeft) {
		// 添加等级icon图标
		levelView = new TextView(context);
		levelView.setGravity(Gravity.CENTER);
		levelView.setTextColor(getResources().getColor(R.color.white));
		levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		levelView.setBackgroundResource(R.drawable.ico_level);
		LayoutParams levelLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		levelLp.addRule(ALIGN_PARENT_BOTTOM);
		levelLp.setMargins(levelIconMarginLeft, 0, 0, 0);
		addView(levelView, levelLp);
	}

	private void addVerifyView(Context context, int levelIconMarginLeft,
			int verifyIconWidth, int verifyIconHeight) {
		// 添加验证图标
		verifyView = new ImageView(context);
		LayoutParams v_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Both dimensions must be nonzero to override wrap_content, so setting only one of them
		// has no effect.
		if (verifyIconWidth != 0 && verifyIconHeight != 0) {
			v_lp.width = verifyIconWidth;
			v_lp.height = verifyIconHeight;
		}
		v_lp.addRule(ALIGN_PARENT_BOTTOM);
		v_lp.setMargins(levelIconMarginLeft, 0, 0, 0);
		verifyView.setImageResource(R.drawable.pic_v);
		addView(verifyView, v_lp);
	}

	private void addPortraitView(Context context, int portraitBorderWidth) {
		LayoutParams layoutParams = new LayoutParams(portraitWidth,
				portraitWidth);
		portraitImageView = PortraitUtils.getPortraitView(context);
		// Reads back the circle rounding that PortraitUtils installed and adds a white border,
		// keeping the circle shape.
		RoundingParams roundingParams = portraitImageView.getHierarchy()
				.getRoundingParams();
		roundingParams.setBorder(getResources().getColor(R.color.white),
				portraitBorderWidth);
		portraitImageView.getHierarchy().setRoundingParams(roundingParams);
		addView(portraitImageView, layoutParams);
	}

	/**
	 * 设置头像地址 用户ID 用户等级 是否标示大V 如果userId为0,点击头像被禁用
	 */
	public void setPortrait(long userId, String portrait, int userLevel,
			boolean isVerify) {
		OnClickListener clickListener = null;
		// userId 0 sets no tag and no listener. A listener from an earlier call with a real user
		// is cleared.
		if (userId != 0) {
			clickListener = this;
			setTagWithUserId(userId);
		}
		setPortraitInner(userId, portrait, userLevel, isVerify, clickListener);
	}

	/**
	 * 设置头像点击事件时会回调
	 */
	public interface onPortraitClickListener {
		public void onPortraitClick();
	}

	@Override
	public void onClick(View v) {
		// The tag was stored as a boxed Long by setTagWithUserId, which is why a Long is read back
		// and passed to the intent.
		Long userId = (Long) v.getTag(R.id.head_rl);
		Intent intent = new Intent(getContext(), GuestUserCenterActivity.class);
		intent.putExtra("userId", userId);
		// NEW_TASK allows starting the activity from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void setTagWithUserId(long userId) {
		portraitImageView.setTag(R.id.head_rl, userId);
	}

	/**
	 * 添加头像点击事件处理
	 * 
	 * @param userId
	 * @param portrait
	 * @param userLevel
	 * @param isVerify
	 * @param listener
	 */
	public void setPortrait(final long userId, String portrait, int userLevel,
			boolean isVerify, final onPortraitClickListener listener) {
		OnClickListener clickListener = null;
		if (userId != 0) {
			// Captures userId directly instead of reading a tag, and runs the caller's callback
			// before starting the profile activity.
			clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onPortraitClick();
					// 跳转到用户主页
					Intent intent = new Intent(getContext(),
							GuestUserCenterActivity.class);
					intent.putExtra("userId", userId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			};
		}

		setPortraitInner(userId, portrait, userLevel, isVerify, clickListener);
	}

	private void setPortraitInner(long userId, String portrait, int userLevel,
			boolean isVerify, OnClickListener clickListener) {
		portraitImageView.setImageURI(
				Uri.parse(PublicUtil.convertUrl(portrait, true)),
				portraitImageView, portraitWidth);
		// A zero id removes any earlier listener and turns clicking off, so a reused view does not
		// keep opening the previous user's profile.
		if (userId != 0) {
			portraitImageView.setOnClickListener(clickListener);
		} else {
			portraitImageView.setOnClickListener(null);
			portraitImageView.setClickable(false);
		}
		// The verify badge takes priority: a verified user never shows a level badge, whatever the
		// level.
		if (isVerify) {
			verifyView.setVisibility(View.VISIBLE);
			levelView.setVisibility(View.INVISIBLE);
		} else {
			verifyView.setVisibility(View.INVISIBLE);
			// Levels below 10 show no badge; for example, level 9 hides it and level 12 shows
			// "12".
			if (userLevel >= 10) {
				levelView.setVisibility(View.VISIBLE);
				levelView.setText("" + userLevel);
				levelView.setBackgroundResource(R.drawable.ico_level);
			} else {
				levelView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
