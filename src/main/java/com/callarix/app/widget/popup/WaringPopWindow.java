/*
 * Shows a full-screen confirmation popup with an optional title, an optional message and two
 * buttons, sliding its panel up on show and down on dismiss. The constructor inflates the layout,
 * sends clicks from the backdrop and both buttons to this object, and builds the animations once.
 * The setters fill in text and callbacks and are meant to be called before show. Closing is
 * deferred: dismiss starts the fade-out and slide-out, and the PopupWindow itself closes only when
 * the slide-out ends while the hiding flag is still set.
 */
package com.callarix.app.widget.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;

public class WaringPopWindow implements View.OnClickListener {
	PopupWindow window;
	ViewHolder holder;
	View root;

	Context context;

	/**
	 * Callbacks that replace the default button behaviour; they stay null until a setter assigns
	 * them.
	 */
	onCancelClicklListener cancelListener = null;
	onDoClickListener doListener = null;

	String cancelStr = "";
	String doStr = "";

	/**
	 * 点击外部是否消失 默认true
	 */
	boolean isDismiss = true;

	LinearLayout warning_ll;

	/** 渐显动画 */
	private Animation animFadeIn;

	/** 渐隐动画 */
	private Animation animFadeOut;

	/** 从下到上 */
	private Animation animShow;

	/** 从上到下 */
	private Animation animHide;
	/**
	 * True from dismiss until the next show; the slide-out end handler reads it to decide whether
	 * to really close the window.
	 */
	private boolean hiding;

	public WaringPopWindow(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Order matters here: the holder must exist before its buttons get listeners, and the
	 * animations must exist before show uses them.
	 */
	private void init() {
		root = LayoutInflater.from(context).inflate(R.layout.pop_warning, null);
		holder = new ViewHolder(root);
		initAnim();
		warning_ll = (LinearLayout) root.findViewById(R.id.warning_ll);
		holder.pop_btn_cancel.setOnClickListener(this);
		holder.pop_btn_do.setOnClickListener(this);
		holder.pop_v_empty.setOnClickListener(this);
		window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * An empty label keeps the layout's default text. A null label throws NullPointerException at
	 * equals.
	 */
	public void setCancelListener(String cancelStr,
			onCancelClicklListener cancelListener) {
		this.cancelStr = cancelStr;
		this.cancelListener = cancelListener;
		if(!cancelStr.equals("")){
			holder.pop_btn_cancel.setText(cancelStr);
		}
	}
	
	public void setCancelListener(int cancelStrRid,
			onCancelClicklListener cancelListener) {
		setCancelListener(context.getResources().getString(cancelStrRid), cancelListener);
	}

	/**
	 * An empty label hides the do button, and nothing in this class makes it visible again.
	 */
	public void setDoListener(String doStr, onDoClickListener doListener) {
		this.doStr = doStr;
		this.doListener = doListener;
		if(!doStr.equals("")){
			holder.pop_btn_do.setText(doStr);
		}else{
			holder.pop_btn_do.setVisibility(View.GONE);
		}
	}
	
	public void setDoListener(int doStrRid, onDoClickListener doListener) {
		setDoListener(context.getResources().getString(doStrRid) , doListener);
	}
	
	/**
	 * 设置第二个按钮的字体颜色
	 * @param color
	 */
	public void setDoTextColor(int color) {
		holder.pop_btn_do.setTextColor(color);
	}
	
	/**
	 * 设置第一个按钮的字体颜色
	 * @param color
	 */
	public void setCancelTextColor(int color) {
		holder.pop_btn_cancel.setTextColor(color);
	}

	/**
	 * 点击外是是否消失
	 * 
	 * @param isDismiss
	 */
	public void setCancelableClickOutside(boolean isDismiss) {
		this.isDismiss = isDismiss;
	}
	
	
	/**
	 * 设置标题
	 * @param titleStr
	 */
	public void setTitle(String titleStr){
		if(TextUtils.isEmpty(titleStr)){
			holder.pop_tv_title.setVisibility(View.GONE);
		}else{
			holder.pop_tv_title.setVisibility(View.VISIBLE);
			holder.pop_tv_title.setText(titleStr);
		}
	}
	
	
	/**
	 * 设置标题
	 * @param titleStrRid
	 */
	public void setTitle(int titleStrRid){
		setTitle(context.getString(titleStrRid));
	}
	
	/**
	 * 设置提示信息
	 */
	public void setMessage(String messageStr){
		if(TextUtils.isEmpty(messageStr)){
			holder.pop_tv_msg.setVisibility(View.GONE);
		}else{
			holder.pop_tv_msg.setVisibility(View.VISIBLE);
			holder.pop_tv_msg.setText(messageStr);
		}
	}
	
	
	/**
	 * 设置提示信息
	 */
	public void setMessage(int messageStrRid){
		setMessage(context.getString(messageStrRid));
	}
	
	/**
	 * 显示
	 * 
	 * @param parentView
	 */
	public void show(View parentView) {
		// window is normally created by the constructor's init, so this branch only runs if window
		// is somehow null.
		if (window == null) {
			init();
		}
		// Makes the root focusable in touch mode, so it can take focus once the window is shown.
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		window.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
		// Cleared before the new animations start, so a slide-out still running from an earlier
		// dismiss does not close the window that is now showing.
		hiding = false;
		// Cancels leftover animations, including the fade-out's fill-after state, so the root does
		// not stay transparent.
		warning_ll.clearAnimation();
		root.clearAnimation();
		root.startAnimation(animFadeIn);
		warning_ll.startAnimation(animShow);
	}

	/**
	 * 消失
	 */
	public void dismiss() {
		// Does nothing when the window is not showing, so repeated calls do not restart the exit
		// animation.
		if (window != null && window.isShowing()) {
			root.clearAnimation();
			root.startAnimation(animFadeOut);
			warning_ll.clearAnimation();
			// Set before the slide-out starts, so its end callback sees true and closes the
			// window.
			hiding = true;
			warning_ll.startAnimation(animHide);
		}
	}

	/**
	 * 是否显示
	 * 
	 * @return
	 */
	public boolean isShowing() {
		return window != null && window.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_v_empty:
			// Backdrop taps close the popup only when setCancelableClickOutside has not turned
			// this off.
			if (isDismiss) {
				dismiss();
			}
			break;
		case R.id.pop_btn_cancel:
			// A cancel listener replaces the default dismiss, so the listener has to close the
			// popup itself if it should close.
			if (cancelListener != null) {
				cancelListener.doCancel(v);
			} else {
				dismiss();
			}
			break;
		case R.id.pop_btn_do:
			// The do button never closes the popup by itself; without a listener, tapping it has
			// no effect.
			if (doListener != null) {
				doListener.doClick(v);
			}
			break;
		default:
			break;
		}
	}

	private void initAnim() {
		animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animFadeIn.setDuration(200);
		animFadeOut = new AlphaAnimation(1.0f, 0.0f);
		animFadeOut.setDuration(200);
		// Keeps the root fully transparent after the 200 ms fade, filling the gap until the 300 ms
		// slide-out ends and the window closes.
		animFadeOut.setFillAfter(true);

		// 从下到上
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0f);
		// Starts one full panel height below its resting place and moves up to it.
		animShow.setDuration(300);

		// 从上到下
		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 1.0f);
		// Moves from the resting place down by one full panel height, the reverse of animShow.
		animHide.setDuration(300);
		animHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Skipped when show has run again since the dismiss, because show resets hiding to
				// false.
				if (hiding) {
					window.dismiss();
				}
			}
		});
	}

	/**
	 * Looks up the popup's views once; the title and message start hidden until setTitle or
	 * setMessage gets non-empty text.
	 */
	static class ViewHolder {
		public TextView pop_tv_title, pop_tv_msg;
		public Button pop_btn_cancel, pop_btn_do;
		public View pop_v_empty;

		public ViewHolder(View view) {
			pop_tv_title = (TextView) view.findViewById(R.id.pop_tv_title);
			pop_tv_msg = (TextView) view.findViewById(R.id.pop_tv_msg);
			pop_btn_cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
			pop_btn_do = (Button) view.findViewById(R.id.pop_btn_do);
			pop_v_empty= view.findViewById(R.id.pop_v_empty);
			pop_tv_title.setVisibility(View.GONE);
			pop_tv_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * 左边的取消操作，可以播报 取消的监听
	 */
	public interface onCancelClicklListener {
		void doCancel(View view);
	}

	/**
	 * 右边的监听
	 */
	public interface onDoClickListener {
		void doClick(View view);
	}
}
