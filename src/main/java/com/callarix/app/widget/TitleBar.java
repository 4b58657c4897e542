/*
 * Builds a custom title bar for a BaseActivity and lays it over the activity's content frame, then
 * keeps handles to its child views so callers can change them later. Builder gathers options, and
 * build() creates the TitleBar and runs init. init inflates and places the bar, applies the style
 * and the builder arguments, then routes clicks to the activity's onLeftActionClick,
 * onRightActionClick and onRightSecondActionClick. The style switch can override builder values:
 * POST replaces the left icon and right text, and WHITE forces the divider on.
 */
package com.callarix.app.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.BaseActivity.ActionBarStyle;

/**
 * Instances come only from Builder.build(), because the constructor is private, so every public
 * method runs on views that init has already looked up.
 */
public final class TitleBar {

	/**
	 * Child views of the inflated bar, found by id in initActionBarLayout; mContentView is instead
	 * the activity's own content view.
	 */
	private ImageView mLeftIcon;
	private TextView mTitleView;
	private ImageView mRightIcon;
	private TextView mRightTextView;
	private View mActionBarView;
	private ImageView mRightSecondAction;
	private RelativeLayout mRightActionView;
	private View mContentView;
	private View dividerView;
	private LinearLayout right;

	private int leftIconRes;
	private String title;
	private int rightIconRes;
	private String rightText;
	private int rightSecondIconRes;
	/**
	 * Holds a color resource id until initArguments resolves it, and a resolved color int after
	 * that and after setRightTextColor; 0 means unset.
	 */
	private int rightTextColor;
	private BaseActivity mActivity;
	private ActionBarStyle style;

	/**
	 * bottom pins the bar to the bottom of the content frame; overlay leaves the content without a
	 * margin, so the bar covers it.
	 */
	private boolean bottom = false;
	private boolean overlay = false;
	// 在标题底部显示阴影分隔线
	private boolean showDivider;
	// 是否有右边距
	private boolean hasPaddingRight ;

	private View rightCustomView; // 右侧自定义的View
	private View centerCustomView;// 中间自定义的View
	private View globalCustomView; // 覆盖在标题栏上的View

	public void setBackgroundColor(int color) {
		mActionBarView.setBackgroundColor(color);
	}

	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	/**
	 * Also makes the icon visible again, undoing the GONE that initArguments applies when the bar
	 * was built without a left icon.
	 */
	public void setLeftIcon(int leftIcon) {
		this.leftIconRes = leftIcon;
		mLeftIcon.setImageResource(leftIconRes);
		mLeftIcon.setVisibility(View.VISIBLE);
	}

	public void setRightIcon(int rightIcon) {
		this.rightIconRes = rightIcon;
		mRightIcon.setImageResource(rightIconRes);
		mRightIcon.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		this.title = title;
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(title);
	}

	/**
	 * getLayoutParams() is typed as ViewGroup.LayoutParams, so this picks the
	 * RelativeLayout.LayoutParams constructor that copies only width and height; margins and
	 * relative rules from the layout are not carried over, and the left margin is then set to 0.
	 */
	public void setTitleGravity(int gravity) {
		mTitleView.setGravity(gravity);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				mTitleView.getLayoutParams());
		rlp.leftMargin = 0;
		mTitleView.setLayoutParams(rlp);
	}

	public void setTitle(int strId) {
		setTitle(mActivity.getString(strId));
	}

	/**
	 * Shows the text view but not mRightActionView. If the bar was built with neither a right icon
	 * nor right text, the whole right item is GONE, so the text stays hidden until
	 * showRightAction(true).
	 */
	public void setRightText(String rightText) {
		this.rightText = rightText;
		mRightTextView.setVisibility(View.VISIBLE);
		mRightTextView.setText(rightText);
	}

	/**
	 * Stored so that enableRightAction(true) can restore this color after a disabled state.
	 */
	public void setRightTextColor(int color) {
		this.rightTextColor = color;
		mRightTextView.setTextColor(color);
	}

	/**
	 * 是否可用
	 * 
	 * @param b 右侧按钮是否可用
	 */
	public void enableRightAction(boolean b) {
		// Disabling greys the right text. Enabling restores rightTextColor, or the theme color
		// when it is still 0, and caches that choice in the field.
		mRightActionView.setEnabled(b);
		if (!b) {
			mRightTextView.setTextColor(mResources
					.getColor(R.color.light_gray));
		} else {
			if (rightTextColor == 0) {
				rightTextColor = mResources.getColor(R.color.theme_color);
			}

			mRightTextView.setTextColor(rightTextColor);
		}
	}

	public void showRightAction(boolean b) {
		if (b) {
			mRightActionView.setVisibility(View.VISIBLE);
		} else {
			mRightActionView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示标题栏右侧第二个按钮
	 * 
	 * @param imgResId 按钮图片资源
	 */
	public void showRightSecondAction(int imgResId) {
		// Each call installs a new listener, which calls the same activity callback that
		// initListener uses.
		mRightSecondAction.setVisibility(View.VISIBLE);
		mRightSecondAction.setImageResource(imgResId);
		mRightSecondAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onRightSecondActionClick();
			}
		});
	}

	/**
	 * Changes only the image; the button stays hidden unless showRightSecondAction or a builder
	 * icon made it visible.
	 */
	public void setRightSecondActionImg(int resId) {
		mRightSecondAction.setImageResource(resId);

	}

	/**
	 * 设置底部分隔线
	 * @param b 是否显示底部分隔线
	 */
	public void showDividerView(boolean b) {
		if (b) {
			dividerView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置底边线条颜色
	 * @param color 线条颜色
	 */
	public void setDividerColor(int color) {
		dividerView.setBackgroundColor(color);
	}

	private Resources mResources;

	/**
	 * Copies the builder fields only and touches no views. rightTextColor has no builder field, so
	 * it starts at 0.
	 */
	private TitleBar(Builder builder) {
		this.mActivity = builder.activity;
		this.mResources = mActivity.getResources();
		this.style = builder.style;
		this.leftIconRes = builder.leftIconRes;
		this.title = builder.title;
		this.rightIconRes = builder.rightIconRes;
		this.rightText = builder.rightText;
		this.rightSecondIconRes = builder.rightSecondIconRes;
		this.bottom = builder.bottom;
		this.overlay = builder.overlay;
		this.showDivider = builder.showDivider;
		this.rightCustomView = builder.rightCustomView;
		this.centerCustomView = builder.centerCustomView;
		this.globalCustomView = builder.globalCustomView;
		this.hasPaddingRight = builder.hasPaddingRight;
	}

	/**
	 * The layout step must run first, because initArguments and initListener dereference the views
	 * it looks up.
	 */
	private void init() {
		initActionBarLayout(mActivity);
		initArguments();
		initListener();
	}

	private void initActionBarLayout(Activity activity) {
		int actionbarLayoutHeight;
		// The content FrameLayout must already hold the activity's layout, so build() must come
		// after setContentView.
		FrameLayout root = (FrameLayout) activity
				.findViewById(android.R.id.content);

		// Inflated without a parent, so the size comes from frp: full width and the
		// actionbar_height dimension.
		mActionBarView = LayoutInflater.from(activity).inflate(
				R.layout.actionbar_custom, null);
		FrameLayout.LayoutParams frp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, activity.getResources()
						.getDimensionPixelSize(R.dimen.actionbar_height));

		// Added after the existing content, so the bar is drawn above it.
		root.addView(mActionBarView, frp);

		// Child 0 is the activity's layout only if it was set before build; otherwise it would be
		// the bar itself.
		mContentView = root.getChildAt(0);

		if (bottom) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mActionBarView
					.getLayoutParams();
			lp.gravity = Gravity.BOTTOM;
		}

		// Pushes the content out from under the bar with a margin equal to the bar height, on the
		// top or on the bottom to match the bar's side.
		if (!overlay) {
			FrameLayout.LayoutParams contentViewParams = (FrameLayout.LayoutParams) mContentView
					.getLayoutParams();
			actionbarLayoutHeight = (int) mResources
					.getDimension(R.dimen.actionbar_height);

			if (bottom) {
				contentViewParams.setMargins(0, 0, 0, actionbarLayoutHeight);
			} else {
				contentViewParams.setMargins(0, actionbarLayoutHeight, 0, 0);
			}

			mContentView.setLayoutParams(contentViewParams);
		}

		mLeftIcon = (ImageView) mActionBarView.findViewById(R.id.left_icon);
		mTitleView = (TextView) mActionBarView.findViewById(R.id.title);
		mRightIcon = (ImageView) mActionBarView.findViewById(R.id.right_icon);
		mRightTextView = (TextView) mActionBarView.findViewById(R.id.right_text);
		mRightActionView = (RelativeLayout) mActionBarView
				.findViewById(R.id.right_item);
		dividerView = mActionBarView.findViewById(R.id.divider);
		mRightSecondAction = (ImageView) mActionBarView
				.findViewById(R.id.right_second_action);

        right = (LinearLayout) mActionBarView.findViewById(R.id.right);
	}

	/**
	 * The left icon and the right item always get listeners. The second action is shown and wired
	 * only when the builder gave a non-zero icon.
	 */
	private void initListener() {
		if (rightSecondIconRes != 0) {
			mRightSecondAction.setVisibility(View.VISIBLE);
			mRightSecondAction.setImageResource(rightSecondIconRes);

			mRightSecondAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onRightSecondActionClick();
				}
			});
		}

		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onLeftActionClick();
			}
		});

		mRightActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onRightActionClick();
			}
		});
	}

	private void initArguments() {
		int actionBarBgColor = 0;
		int titleColor = 0;
		int actionBarBgRes = 0;

		switch (style) {
		case WHITE:
			actionBarBgColor = R.color.white_actionbar;
			titleColor = R.color.black_actionbar;
			rightTextColor = R.color.theme_color;
			showDivider = true;
			break;

		case BLACK:
			actionBarBgColor = R.color.black;
			titleColor = R.color.white;
			break;

		case THEME:
			actionBarBgColor = R.color.theme_color;
			titleColor = R.color.white;
			break;
		case LOGIN:
			actionBarBgRes = R.drawable.actionbar_bg;
			titleColor = R.color.white;
			break;
		case GRAY:
			actionBarBgColor = R.color.actionbar_bg_gray;
			titleColor = R.color.white;
			break;
        case POST :
            actionBarBgColor = R.color.black;
            titleColor = R.color.white;
            leftIconRes = R.drawable.ico_back_white;
            rightText = mActivity.getString(R.string.action_next);
            break;
		case TRANSPARENT:
			actionBarBgColor = R.color.transparent;
			titleColor = R.color.black_actionbar;
			break;
		default:
			actionBarBgColor = R.color.white_actionbar;
			titleColor = R.color.black_actionbar;
			break;
		}

		// 设置背景
		if (actionBarBgRes != 0) {
			mActionBarView.setBackgroundResource(actionBarBgRes);
		} else if (actionBarBgColor != 0) {
			mActionBarView.setBackgroundColor(mResources
					.getColor(actionBarBgColor));
		}

		if (titleColor != 0) {
			mTitleView.setTextColor(mResources.getColor(titleColor));
		}

		if (rightTextColor == 0) {
			rightTextColor = titleColor;
		}

		// From here on rightTextColor holds a resolved color int, which enableRightAction relies
		// on.
		if (rightTextColor != 0) {
			rightTextColor = mResources.getColor(rightTextColor);
			mRightTextView.setTextColor(rightTextColor);
		}

		// 图标、文字
		if (leftIconRes == 0) {
			mLeftIcon.setVisibility(View.GONE);
		} else {
			mLeftIcon.setImageResource(leftIconRes);
		}

		if (TextUtils.isEmpty(title)) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setText(title);
		}

		// A right icon wins over right text, and with neither the whole right item is hidden.
		if (rightIconRes != 0) {
			mRightIcon.setImageResource(rightIconRes);
			mRightTextView.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(rightText)) {
			mRightTextView.setText(rightText);
			mRightIcon.setVisibility(View.GONE);
		} else {
			mRightActionView.setVisibility(View.GONE);
		}

		// Only the right padding changes, to actionbar_padding (the builder default is true) or to
		// 0; the other sides keep their values.
		if (hasPaddingRight) {
			int padding = mRightActionView.getContext().getResources()
					.getDimensionPixelSize(R.dimen.actionbar_padding);
			mRightActionView.setPadding(mRightActionView.getPaddingLeft(),
					mRightActionView.getPaddingTop(), padding,
					mRightActionView.getPaddingBottom());
		} else {
			mRightActionView.setPadding(mRightActionView.getPaddingLeft(),
					mRightActionView.getPaddingTop(), 0,
					mRightActionView.getPaddingBottom());
		}

		if (!showDivider) {
			dividerView.setVisibility(View.GONE);
		} else {
			dividerView.setVisibility(View.VISIBLE);
		}

		// 右侧自定义View
		if (null != rightCustomView) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) rightCustomView
					.getLayoutParams();
			if (null == llp) {
				llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
			}
			llp.height = LayoutParams.MATCH_PARENT;
			right.addView(rightCustomView, 0, llp);
		}
		// 中间自定义View
		if (null != centerCustomView) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) centerCustomView
					.getLayoutParams();
			if (null == rlp) {
				rlp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			rlp.height = LayoutParams.MATCH_PARENT;
			rlp.addRule(RelativeLayout.RIGHT_OF, R.id.left_icon);
			rlp.addRule(RelativeLayout.LEFT_OF, R.id.right);
			centerCustomView.setLayoutParams(rlp);
			((RelativeLayout) mActionBarView).addView(centerCustomView);
		}
		// 全局自定义View
		if (null != globalCustomView) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) globalCustomView
					.getLayoutParams();
			if (null == rlp) {
				rlp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			rlp.height = LayoutParams.MATCH_PARENT;
			globalCustomView.setLayoutParams(rlp);
			((RelativeLayout) mActionBarView).addView(globalCustomView);
		}
	}

	/**
	 * Show and hide change only the bar's visibility. The content margin set at build time stays,
	 * so without overlay a gap remains where the bar was.
	 */
	public void showTitleBar() {
		mActionBarView.setVisibility(View.VISIBLE);
	}

	public void goneTitleBar() {
		mActionBarView.setVisibility(View.GONE);
	}

	/**
	 * Setters store resource ids and strings and return this for chaining. Unset ints stay 0,
	 * which initArguments treats as absent.
	 */
	public static class Builder {
		private BaseActivity activity;
		private ActionBarStyle style;

		private int leftIconRes;
		private String title;
		private String rightText;
		private int rightIconRes;
		private int rightSecondIconRes;

		private boolean bottom = false;
		private boolean overlay = false;
		// 在标题底部显示阴影分隔线
		private boolean showDivider = false;

		/**
		 * Right padding is on by default, unlike the other flags.
		 */
		private boolean hasPaddingRight = true;// 是否有右边距
		private View rightCustomView; // 右侧自定义的View
		private View centerCustomView; // 中间自定义的View
		private View globalCustomView; // 覆盖在标题栏上的View

		public Builder(BaseActivity activity, ActionBarStyle style) {
			this.activity = activity;
			this.style = style;
		}

		public Builder leftIcon(int resId) {
			leftIconRes = resId;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The string is resolved at once through the activity.
		 */
		public Builder title(int titleId) {
			return title(this.activity.getString(titleId));
		}

		public Builder rightIcon(int resId) {
			this.rightIconRes = resId;
			return this;
		}

		public Builder rightText(String rightText) {
			this.rightText = rightText;
			return this;
		}

		public Builder rightText(int strId) {

			return rightText(this.activity.getString(strId));
		}

		public Builder rightSecondIconRes(int resId) {
			this.rightSecondIconRes = resId;
			return this;
		}

		public Builder hasPaddingRight(boolean hasPaddingRight) {
			this.hasPaddingRight = hasPaddingRight;
			return this;
		}

		/**
		 * 往右侧添加一个自定义的View
		 * @param view 自定义的View
		 * @return 当前Builder
		 */
		public Builder addRightView(View view) {
			// Holds a single view, so a second call replaces the first rather than adding another.
			this.rightCustomView = view;
			return this;
		}

		public Builder addCenterView(View view) {
			this.centerCustomView = view;
			return this;
		}

		public Builder addGlobalView(View view) {
			this.globalCustomView = view;
			return this;
		}

		public Builder buttom(boolean bottom) {
			this.bottom = bottom;
			return this;
		}

		public Builder overlay(boolean overlay) {
			this.overlay = overlay;
			return this;
		}

		public Builder showDivider(boolean showDivider) {
			this.showDivider = showDivider;
			return this;
		}

		/**
		 * Each call inflates and adds another bar to the activity's content frame, so call it once
		 * per activity after setContentView.
		 */
		public TitleBar build() {
			TitleBar titleBar = new TitleBar(this);
			titleBar.init();
			return titleBar;
		}
	}
}
