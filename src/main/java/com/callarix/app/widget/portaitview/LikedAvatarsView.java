/*
 * Shows a row of round avatars for the users who liked an article, and uses the last slot for the
 * total like count. The constructor works out how many slots fit across the screen width, then
 * builds that many fixed-size views once. setUserAvatars later shows as many slots as there are
 * liked users, binds their images, and makes every slot except the last open that user's profile
 * when tapped. The field tag remembers which article is bound, so images are cleared only when the
 * article changes.
 */
package com.callarix.app.widget.portaitview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.callarix.model.Article;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto.ArticleInfo.SmpUserInfo;
import com.callarix.util.PublicUtil;

import java.util.List;

/**
 * 
 * @info 点赞的用户头像列表 ,最后一个显示点赞数字
 */
public class LikedAvatarsView extends LinearLayout implements View.OnClickListener {

	/**
	 * Holds one image view per slot; the last entry is the portrait inside the inflated count
	 * layout, not a view added directly.
	 */
	private SmallDraweeView[] mAvatarsViews;
	private int avatarsViewWidth = 30;
	private int avatarsViewMarginLeft = 6;
	private int layout_marginLeft = 20;
	private int layout_margintRight = 20;

	private int avatarsCount;

	private LinearLayout.LayoutParams layoutParams;

	private RelativeLayout mLastAvatarsRl;
	private TextView mLastCountView;

	private static final int[] ATTRS = { android.R.attr.layout_marginLeft,
			android.R.attr.layout_marginRight };

	public LikedAvatarsView(Context context) {
		this(context, null);
	}

	public LikedAvatarsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LikedAvatarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Turns the dip defaults into pixels first, so the attribute lookups below fall back to
		// pixel values.
		avatarsViewWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, avatarsViewWidth, dm);
		avatarsViewMarginLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, avatarsViewMarginLeft, dm);
		layout_margintRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, layout_margintRight, dm);
		layout_marginLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, layout_marginLeft, dm);
		layoutParams = new LinearLayout.LayoutParams(avatarsViewWidth,
				avatarsViewWidth);

		int widthPixels = dm.widthPixels;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);

		// Margins set in XML override the 20 dip defaults and are already in pixels.
		layout_marginLeft = typedArray.getDimensionPixelSize(0,
				layout_marginLeft);
		layout_margintRight = typedArray.getDimensionPixelSize(1,
				layout_margintRight);

		typedArray.recycle();

		// 计算默认显示点赞人头像个数
		// 可用宽度为整个屏幕的宽度减去padding减去layout_marginLeft,减去margin_right
		// 每个item都按margin_left计算(第一个没有margin,所以加回一个margin_left)
		// 剩余宽度达到一个item宽度的80%时,将count+1
		int usedWidth = getPaddingLeft() + getPaddingRight() + layout_marginLeft
				+ layout_margintRight;
		int availableWidth = widthPixels - usedWidth;
		int itemMinWidth = avatarsViewWidth + avatarsViewMarginLeft;

		// Worked example on a 1080 px screen at density 3 with no padding: avatar 90, gap 18,
		// margins 120, so available is 960 and item is 108; (960 + 18) / 108 = 9 with remainder 6,
		// which is below 86.4, so 9 slots.
		avatarsCount = (availableWidth + avatarsViewMarginLeft) / itemMinWidth;
		// Adds one more slot when the leftover width is at least 80% of one avatar plus its gap.
		if (((avatarsViewMarginLeft + availableWidth) % itemMinWidth) >= itemMinWidth * 0.8) {
			avatarsCount += 1;
		}
		mAvatarsViews = new SmallDraweeView[avatarsCount];

		buildView();

	}

	/**
	 * Run once, from the constructor. Each slot is avatarsViewWidth square with a left gap, except
	 * the first, which has no margin. Every slot starts with the same fixed URI.
	 */
	private void buildView() {
		for (int i = 0; i < avatarsCount; i++) {
			layoutParams = new LinearLayout.LayoutParams(avatarsViewWidth,
					avatarsViewWidth);
			if (i == 0) {
				layoutParams.setMargins(0, 0, 0, 0);
			} else {
				layoutParams.setMargins(avatarsViewMarginLeft, 0, 0, 0);
			}
			if (i < avatarsCount - 1) {
				mAvatarsViews[i] = PortraitUtils
						.getPortraitView(getContext());
				mAvatarsViews[i].setImageURI(
						Uri.parse("res2130837996"),
						mAvatarsViews[i], avatarsViewWidth);
				addView(mAvatarsViews[i], layoutParams);
			} else {
				// 最后一个,显示点赞数
				mLastAvatarsRl = (RelativeLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.layout_like_portraits,
						null);
				mAvatarsViews[i] = (SmallDraweeView) mLastAvatarsRl
						.findViewById(R.id.portrait);
				mLastCountView = (TextView) mLastAvatarsRl
						.findViewById(R.id.like_count);

				// 需要单独设置
				mAvatarsViews[i].setImageURI(
						Uri.parse("res2130837996"),
						mAvatarsViews[i], avatarsViewWidth);
				// The inflated wrapper, not the inner portrait, is what goes into the row; that is
				// why visibility for the last slot is set on mLastAvatarsRl.
				addView(mLastAvatarsRl, layoutParams);
			}
		}
	}

	/**
	 * articleId of the article last bound; 0 means nothing has been bound yet.
	 */
	private long tag;

	/**
	 * 设置头像
	 * 
	 * @param article
	 * @param loadImage
	 */
	public void setUserAvatars(Article article, boolean loadImage) {

		List<SmpUserInfo> likeUsers = PBConvertUtils
				.parseBytesToSmpUserInfoList(article.likeUsers);
		// Any missing, empty or zero-count data hides every slot.
		if (likeUsers != null && likeUsers.size() != 0 && article.likeCount != 0) {
			setAvatarsVisibility(likeUsers.size());

			boolean reLoadImage = false;
			if (tag == 0 || tag != article.articleId) {
				reLoadImage = true;
			}

			tag = article.articleId;

			for (int i = 0; i < likeUsers.size() && i < avatarsCount; i++) {
				SmpUserInfo user = likeUsers.get(i);
				// With loadImage false, images are cleared only when the article changes, so an
				// avatar left from the previous article is not shown, while the same article keeps
				// what it already loaded.
				if (loadImage) {
					mAvatarsViews[i].setImageURI(
							Uri.parse(PublicUtil.convertUrl(user.getHPicUrl(),
									true)), mAvatarsViews[i], avatarsViewWidth);
				} else if (reLoadImage) {
					mAvatarsViews[i].setImageURI(null, mAvatarsViews[i],
							avatarsViewWidth);
				}
				// Only the non-last slots get a user tag and a click listener. The last slot still
				// shows user i's image, and its count text shows article.likeCount, not the list
				// size.
				if (i < avatarsCount - 1) {
					mAvatarsViews[i].setTag(user);
					mAvatarsViews[i].setOnClickListener(this);
				} else {
					mLastCountView.setText("" + article.likeCount);
				}
			}
		} else {
			setAvatarsGone();
		}
	}

	/**
	 * 显示前size个头像
	 * 
	 * @param size
	 */
	private void setAvatarsVisibility(int size) {
		setAvatarsGone();
		for (int i = 0; i < size && i < avatarsCount; i++) {
			if (i < avatarsCount - 1) {
				mAvatarsViews[i].setVisibility(View.VISIBLE);
			} else {
				mLastAvatarsRl.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setAvatarsGone() {
		for (int i = 0; i < avatarsCount - 1; i++) {
			mAvatarsViews[i].setVisibility(View.GONE);
		}
		mLastAvatarsRl.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only avatar slots carry a user tag. The cast requires the view to have been inflated
		// with an Activity context.
		SmpUserInfo user = (SmpUserInfo) v.getTag();
		if (user != null) {
			GuestUserCenterActivity.startGuestUserCenterActivity(
					(Activity) getContext(), user.getUserId());
		}
	}

}
