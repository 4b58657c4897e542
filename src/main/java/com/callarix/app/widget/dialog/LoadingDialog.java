/*
 * Wraps a Dialog styled with R.style.dialog around an inflated progress layout, which holds a
 * message TextView and an ImageView whose drawable must be an AnimationDrawable. The constructors
 * resolve the message from a string, a string resource or R.string.load_str, and build the dialog
 * at once. show starts the frame animation and cancel stops it, so the animation runs only while
 * the dialog is up.
 */
package com.callarix.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;

public class LoadingDialog {

	Context context;
	Dialog myDialog;
	AnimationDrawable aniDraw;
	View layoutView;
	TextView dialog_tv_msg;
	ImageView dialog_progress;

	public LoadingDialog(Context context, String loadingStr) {
		super();
		this.context = context;
		initDialog(context, loadingStr);
	}

	public LoadingDialog(Context context, int strResId) {
		this(context, context.getResources().getString(strResId));
	}

	public LoadingDialog(Context context) {
		this(context, R.string.load_str);
	}

	private void initDialog(Context context, String loadingStr) {
		myDialog = new Dialog(context, R.style.dialog);
		layoutView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress, null);
		dialog_tv_msg = (TextView) layoutView.findViewById(R.id.dialog_tv_msg);
		dialog_tv_msg.setText(loadingStr);
		dialog_progress = (ImageView) layoutView
				.findViewById(R.id.dialog_progress);
		// The cast throws ClassCastException unless the layout's image drawable is an
		// animation-list.
		aniDraw = (AnimationDrawable) dialog_progress.getDrawable();
		dialog_progress.setImageDrawable(aniDraw);
		myDialog.setContentView(layoutView);
	}

	public void setMsg(String msg) {
		dialog_tv_msg.setText(msg);
		// An empty or null message hides the text view, leaving only the animated image.
		dialog_tv_msg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	public void setMsg(int msgResId) {
		setMsg(context.getResources().getString(msgResId));
	}

	public void show() {
		// Guarded so that repeated show calls neither restart the animation nor show the dialog
		// again.
		if (!myDialog.isShowing()) {
			aniDraw.start();
			myDialog.show();
		}
	}

	public boolean isShowing() {
		return myDialog != null && myDialog.isShowing();
	}

	public void cancel() {
		// Any exception raised while stopping or cancelling is printed and swallowed, so callers
		// need no try block.
		try {
			if (myDialog != null && myDialog.isShowing()) {
				aniDraw.stop();
				myDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Dialog getMyDialog() {
		return myDialog;
	}
}
