/*
 * Builds a full-screen two-option chooser with a title, a message, two option buttons and a cancel
 * button, fading the root in and sliding the selector_ll panel up from below. The constructor
 * builds every view at once, so the setters can be called before the first show. Option taps go
 * only to their listeners and never close the popup; cancel closes it only when no cancel listener
 * is set, and the empty area closes it only while isDismiss is true. dismiss sets hiding and
 * starts the slide-down, whose end callback performs the real PopupWindow dismissal.
 */
package com.callarix.app.widget.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;

/**
 * 弹出二选一
 *
 */
public class SelectorPopWindow implements OnClickListener {

	View root;
	Context context;
	PopupWindow window;
	LinearLayout selector_ll;
	ViewHolder holder;

	private Animation animFadeIn;
	private Animation animFadeOut;

	private Animation animShow;
	private Animation animHide;
	/**
	 * Set by dismiss and cleared by show; the animHide end listener closes the window only while
	 * it is true.
	 */
	private boolean hiding;

	// 接口回调
	onCancelClicklListener cancelListener = null;
	onSelectListener selOneListener = null;
	onSelectListener selTwoListener = null;

	// 返回按钮,选择1按钮,选择2按钮的显示值
	String oneStr = "";
	String twoStr = "";
	String cancelStr = "";

	// 点击空白处是否可取消弹窗
	boolean isDismiss = true;

	public SelectorPopWindow(Context context) {
		this.context = context;

		// Building here, not in show, is what lets the setters reach holder and its buttons
		// straight after construction.
		init();
	}

	private void init() {
		root = LayoutInflater.from(context).inflate(R.layout.pop_selector, null);

		holder = new ViewHolder(root);
		initAnim();

		holder.pop_btn_cancel.setOnClickListener(this);
		holder.pop_btn_select1.setOnClickListener(this);
		holder.pop_btn_select2.setOnClickListener(this);
		holder.pop_v_empty.setOnClickListener(this);

		selector_ll = (LinearLayout) root.findViewById(R.id.selector_ll);

		window = new PopupWindow(root, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * Stores the listener and sets the button text; an empty string keeps the text from the
	 * layout.
	 */
	public void setCancelListener(String cancelStr,
			onCancelClicklListener cancelListener) {
		this.cancelStr = cancelStr;
		this.cancelListener = cancelListener;

		// 如果cancelStr不是空的
		if (!cancelStr.equals("")) {
			// 设置按钮的文字
			holder.pop_btn_cancel.setText(cancelStr);
		}
	}

	/**
	 * Resolves the string resource and passes it to the String overload.
	 */
	public void setCancelListener(int cancelStrRid,
			onCancelClicklListener cancelListener) {
		setCancelListener(
				context.getResources().getString(cancelStrRid), cancelListener);
	}

	public void setSelectOneListener(String oneStr,
			onSelectListener selOneListener) {
		this.oneStr = oneStr;
		this.selOneListener = selOneListener;

		// A null label keeps the layout's text, but the listener is still stored.
		if (null != oneStr) {
			holder.pop_btn_select1.setText(oneStr);
		}
	}

	public void setSelectOneListener(int oneStrRid,
			onSelectListener selOneListener) {
		setSelectOneListener(context.getResources().getString(oneStrRid),
				selOneListener);
	}

	public void setSelectTwoListener(String twoStr,
			onSelectListener selTowListener) {
		this.twoStr = twoStr;
		this.selTwoListener = selTowListener;

		// As with option one, a null label leaves the button's text unchanged.
		if (null != twoStr) {
			holder.pop_btn_select2.setText(twoStr);
		}
	}

	public void setSelectTwoListener(int twoStrRid,
			onSelectListener selTowListener) {
		setSelectTwoListener(context.getResources().getString(twoStrRid),
				selTowListener);
	}

	/**
	 * Only controls taps on the empty area; cancel and the option buttons are not affected.
	 */
	public void setCancelableClickOutside(boolean isDismiss) {
		this.isDismiss = isDismiss;
	}

	/**
	 * 字符串为空时隐藏标题
	 */
	public void setTitle(String titleStr) {
		// TextUtils.isEmpty covers null as well as "", so either hides the title and frees its
		// space with GONE.
		if (TextUtils.isEmpty(titleStr)) {
			holder.pop_tv_title.setVisibility(View.GONE);
		} else {
			holder.pop_tv_title.setVisibility(View.VISIBLE);
			holder.pop_tv_title.setText(titleStr);
		}
	}

	public void setTitle(int titleStrRid) {
		setTitle(context.getString(titleStrRid));
	}

	/**
	 * A null or empty message hides the message view with GONE; any other text shows it.
	 */
	public void setMessage(String msgStr) {
		if (TextUtils.isEmpty(msgStr)) {
			holder.pop_tv_msg.setVisibility(View.GONE);
		} else {
			holder.pop_tv_msg.setVisibility(View.VISIBLE);
			holder.pop_tv_msg.setText(msgStr);
		}
	}

	public void setMessage(int msgStrRid) {
		setMessage(context.getString(msgStrRid));
	}

	/**
	 * Shows the window at 0,0 over parentView and restarts the fade-in and slide-up.
	 */
	public void show(View parentView) {
		if (window == null) {
			init();
		}

		// 获得焦点
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		// 显示
		window.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);

		// Reset before the animations are cleared, so a hide cut short here cannot close the
		// window being shown.
		hiding = false;
		selector_ll.clearAnimation();
		root.clearAnimation();

		root.startAnimation(animFadeIn);
		selector_ll.startAnimation(animShow);
	}

	public void dismiss() {
		// Unlike show, this checks isShowing, so calling it on a closed popup starts no animation.
		if (window != null && window.isShowing()) {
			root.clearAnimation();
			root.startAnimation(animFadeOut);

			selector_ll.clearAnimation();
			hiding = true;
			selector_ll.startAnimation(animHide);
		}
	}

	public boolean isShowing() {
		if (window != null && window.isShowing()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The empty area dismisses only while isDismiss is set; each option calls its own
		// listener, if any, and leaves the popup open.
		switch (v.getId()) {
		case R.id.pop_v_empty: {
			if(isDismiss)
			{
				dismiss();
			}
			break;
		}

		case R.id.pop_btn_select1:
		{
			if(selOneListener != null)
			{
				selOneListener.doSelect(v);
			}
			break;
		}
		
		case R.id.pop_btn_select2:
		{
			if(selTwoListener != null)
			{
				selTwoListener.doSelect(v);
			}
			break;
		}

		case R.id.pop_btn_cancel: 
		{
			// A cancel listener replaces the default close, so the listener must call dismiss
			// itself if the popup should go away.
			if(cancelListener != null)
			{
				cancelListener.doCancel(v);
			}
			else
			{
				dismiss();
			}
			break;
		}

		default: {
			break;
		}
		}
	}

	// 动画初始化
	private void initAnim() {
		animFadeIn = new AlphaAnimation(0, 1);
		animFadeIn.setDuration(200);

		animFadeOut = new AlphaAnimation(1, 0);
		animFadeOut.setDuration(200);
		// fillAfter keeps root transparent once the 200 ms fade-out ends, until the 300 ms slide
		// closes the window.
		animFadeOut.setFillAfter(true);

		// Y runs from 1 to 0 of the panel's own height: a 300 px panel starts 300 px below its
		// place and rises into view.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);

		// The reverse of animShow, ending one full panel height below its resting place.
		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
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
				// Only a hide started by dismiss closes the window when this animation ends.
				if (hiding) {
					window.dismiss();
				}
			}
		});
	}

	static class ViewHolder {
		public TextView pop_tv_title;
		public TextView pop_tv_msg;
		public Button pop_btn_cancel;
		public Button pop_btn_select1;
		public Button pop_btn_select2;
		public View pop_v_empty;

		public ViewHolder(View root) {
			pop_tv_title = (TextView) root.findViewById(R.id.pop_tv_title);
			pop_tv_msg = (TextView) root.findViewById(R.id.pop_tv_msg);
			pop_btn_cancel = (Button) root.findViewById(R.id.pop_btn_cancel);
			pop_btn_select1 = (Button) root.findViewById(R.id.pop_btn_select1);
			pop_btn_select2 = (Button) root.findViewById(R.id.pop_btn_select2);
			pop_v_empty = root.findViewById(R.id.pop_v_empty);

			// The title and message start hidden and appear only after setTitle or setMessage
			// receives non-empty text.
			pop_tv_title.setVisibility(View.GONE);
			pop_tv_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击取消按钮
	 */
	public interface onCancelClicklListener {
		public void doCancel(View v);
	}

	/**
	 * 点击选项按钮
	 */
	public interface onSelectListener {
		public void doSelect(View v);
	}

}
