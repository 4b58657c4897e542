/*
 * Base activity that registers a receiver to finish on the token-expired broadcast and creates a
 * loading dialog. For ActivityCallbacks implementers it calls initParams, initViews and
 * initListeners in that order inside onCreate. setActionBar installs a custom action bar and keeps
 * the title, right item, right text and second icon views. The later setters use those views and
 * do nothing before it runs. onShare and onDelete are empty hooks for subclasses, and
 * registerHomeReceiver opts into closing on the home broadcast.
 */
package com.callarix.app.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.base.ActivityCallbacks;
import com.callarix.app.widget.LoadingDialog;
import com.callarix.util.CommonUtils;

import java.lang.reflect.Method;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	private TokenExpiredReceiver tokenReceiver;
	/**
	 * Set to true when the home broadcast arrives, just before the activity finishes.
	 */
	protected boolean homeEntered = false;
	private HomeReceiver homeReceiver;
	private TextView titleView;
	private RelativeLayout rightItem;
	private TextView rightText;
	private ImageView rightSecondIcon;

	public LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle mbundle) {
		super.onCreate(mbundle);
		tokenReceiver = new TokenExpiredReceiver();
		IntentFilter tokenFilter = new IntentFilter(
				"action.intent.ACTION_TOKEN_EXPIRED");
		// Registered for every subclass; onDestroy unregisters it.
		registerReceiver(tokenReceiver, tokenFilter);
		progressDialog = new LoadingDialog(this);
		// The hooks run after receiver registration and before CommonUtils.init, so any layout a
		// subclass needs in initViews must be set before it calls super.onCreate.
		if (this instanceof ActivityCallbacks) {
			((ActivityCallbacks) this).initParams();
			((ActivityCallbacks) this).initViews();
			((ActivityCallbacks) this).initListeners();
		}

		CommonUtils.init(this);
	}

	/**
	 * 创建系统拥有的actionbar
	 * 
	 * @param style
	 */
	public void setActionBar(ActionBarStyle style, int drawableRecId,
			int title, int rightDrawableResId, int rightTextResId) {
		setActionBar(
				style,
				drawableRecId,
				title != 0 ? this.getString(title) : "",
				rightDrawableResId,
				rightTextResId != 0 ? this.getString(rightTextResId) : "");
	}

	/**
	 * 创建系统拥有的actionbar
	 * 
	 * @param style
	 */
	public void setActionBar(ActionBarStyle style, int drawableRecId,
			String title, int rightResId, String rightTitle) {
		ActionBar bar = this.getActionBar();
		bar.setCustomView(R.layout.actionbar_custom);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);

		PaintDrawable colorDrawable = new PaintDrawable(
				getResources().getColor(R.color.white));
		bar.setBackgroundDrawable(colorDrawable);

		RelativeLayout relativeLayout = (RelativeLayout) bar.getCustomView()
				.findViewById(R.id.actionbar);
		ImageView leftIcon = (ImageView) relativeLayout
				.findViewById(R.id.left_icon);
		titleView = (TextView) relativeLayout.findViewById(R.id.title);
		ImageView rightIcon = (ImageView) relativeLayout
				.findViewById(R.id.right_icon);
		rightText = (TextView) relativeLayout.findViewById(R.id.right_text);
		rightItem = (RelativeLayout) relativeLayout
				.findViewById(R.id.right_item);
		View divider = relativeLayout
				.findViewById(R.id.divider);
		rightSecondIcon = (ImageView) relativeLayout
				.findViewById(R.id.right_second_action);

		// 设置默认值
		int bgIdRes = 0, fontColorRes = 0, bgBgBdRes = 0, borderBgColorRes = 0;
		// For WHITE: white background, dark font, right text recoloured to the theme color, and
		// the divider shown. The other styles leave the divider as the layout defines it, and
		// LOGIN uses a drawable instead of a color.
		switch (style) {
		case WHITE:
			bgIdRes = R.color.white;
			fontColorRes = R.color.black_actionbar;
			borderBgColorRes = R.color.theme_color;
			divider.setVisibility(View.VISIBLE);
			break;
		case BLACK:
			bgIdRes = R.color.black;
			fontColorRes = R.color.white;
			break;
		case THEME:
			bgIdRes = R.color.theme_color;
			fontColorRes = R.color.white;
			break;
		case LOGIN:
			bgBgBdRes = R.drawable.actionbar_bg;
			fontColorRes = R.color.white;
			break;
		case GRAY:
			bgIdRes = R.color.actionbar_bg_gray;
			fontColorRes = R.color.white;
			break;
		default:
			bgIdRes = R.color.white;
			fontColorRes = R.color.black_actionbar;
			break;
		}
		// 背景图
		if (bgBgBdRes != 0) {
			relativeLayout.setBackgroundResource(bgBgBdRes);
		} else if (bgIdRes != 0) {
			relativeLayout.setBackgroundColor(getResources().getColor(bgIdRes));
		}
		// 字体颜色

		if (fontColorRes != 0) {
			titleView.setTextColor(getResources().getColor(fontColorRes));
			rightText.setTextColor(getResources().getColor(fontColorRes));
		}
		// 边框颜色

		if (borderBgColorRes != 0) {
			rightText.setTextColor(getResources()
					.getColor(borderBgColorRes));
		}

		// 左Item
		if (drawableRecId == 0) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setImageResource(drawableRecId);
		}
		// Title
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		// 右Item
		if (rightResId != 0) {
			rightIcon.setImageResource(rightResId);
			rightText.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(rightTitle)) {
			rightText.setText(rightTitle);
			rightIcon.setVisibility(View.GONE);
		} else {
			rightItem.setVisibility(View.GONE);
		}
		// Both click listeners are attached even when the views are hidden.
		leftIcon.setOnClickListener(new LeftIconClickListener(this));
		rightItem.setOnClickListener(new RightItemClickListener(this));
	}

	// 设置TiTle
	public void setTitle2(String title) {
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	// 设置可以点击
	public void setRightActionEnabled(boolean enabled) {
		if (rightItem != null) {
			Log.d(TAG, "enableRightAction = " + enabled);
			rightItem.setEnabled(enabled);
			// 设置字体颜色
			if (enabled) {
				rightText.setTextColor(getResources().getColor(
						R.color.theme_color));
			} else {
				rightText.setTextColor(getResources().getColor(
						R.color.color_b3b3b3));
			}
		}
	}

	public void setRightItemVisible(boolean visible) {
		if (rightItem != null) {
			if (visible) {
				rightItem.setVisibility(View.VISIBLE);
			} else {
				rightItem.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 关闭当前Activity
	 */
	public void closeActivity() {
		finish();
	}

	public void onShare() {

	}

	/**
	 * 设置第二操作按钮
	 * 
	 * @param buttonResId
	 */
	public void setRightSecondAction(int buttonResId) {
		if (rightSecondIcon == null || buttonResId == 0) {
			return;
		}
		rightSecondIcon.setVisibility(View.VISIBLE);
		rightSecondIcon.setImageResource(buttonResId);
		rightSecondIcon.setOnClickListener(new SecondActionClickListener(this));
	}

	public void onDelete() {

	}

	/**
	 * 用于让OverflowMenu显示icon
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 注册进入首页的广播接收者,收到后关闭当前Activity
	 */
	public void registerHomeReceiver() {
		homeReceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter(
				"action.intent.ACTION_ENTER_HOME_ACTIVITY");
		this.registerReceiver(homeReceiver, filter);
	}

	class HomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.intent.ACTION_ENTER_HOME_ACTIVITY".equals(action)) {
				homeEntered = true;
				// The isFinishing check avoids calling finish a second time.
				if (!isFinishing())
					finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks are needed because homeReceiver exists only after registerHomeReceiver.
		if (homeReceiver != null)
			this.unregisterReceiver(homeReceiver);
		if (tokenReceiver != null)
			this.unregisterReceiver(tokenReceiver);
		
		// The dialog is dismissed only when showing, so a visible dialog is not left attached to a
		// destroyed activity.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	/**
	 * Token过期时关闭当前Activity
	 */
	class TokenExpiredReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.intent.ACTION_TOKEN_EXPIRED".equals(action)) {
				if (!isFinishing())
					finish();
			}
		}
	}

	/**
	 * Selects the action bar colour scheme in setActionBar; any other value falls to the white
	 * default branch.
	 */
	public static enum ActionBarStyle {
		WHITE, BLACK, THEME, LOGIN, GRAY
	}

}
