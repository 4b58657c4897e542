/*
 * Shows one shared MessageDialog at a time through static state. Every showAlertDialog overload
 * funnels into the seven-argument version, which fills in defaults: no title, no button text,
 * plain text and centred gravity. Button callbacks are stored through the two setters and read
 * only when a button is clicked, then cleared, so each registration serves a single click. The
 * dismiss callback resets mMessageDialog and ct, which lets the next call build a fresh dialog.
 */
package com.callarix.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

public class DialogUtil {

	public static final int MSG_SHOW_ALERTDIALOG = 1;

	/**
	 * Dialog currently on screen, or null once its own dismiss callback has run.
	 */
	private static MessageDialog mMessageDialog;

	private static final String TAG = "DialogUtil";

	/**
	 * Context the current dialog was shown on; the next caller's context is compared against it by
	 * identity.
	 */
	private static Context ct = null;

	private static OnAlertDialogButtonClickListener leftListener = null;

	private static OnAlertDialogButtonClickListener rightListener = null;

	/**
	 * Invoked once on cancel, then cleared together with both button listeners.
	 */
	private static DialogInterface.OnCancelListener cancelListener = null;

	public static void showAlertDialog(Context context, String tipMsg,
			boolean isHtml) {
		showAlertDialog(context, null, null, null, tipMsg, isHtml);
	}

	public static void showAlertDialog(Context context, String tipMsg) {
		showAlertDialog(context, null, null, null, tipMsg, false);
	}

	public static void showAlertDialog(Context context, String titleMsg,
			String tipMsg) {
		showAlertDialog(context, titleMsg, null, null, tipMsg, false);
	}

	/**
	 * Only the second button gets text here; the first stays hidden because its text is null.
	 */
	public static void showAlertDialog(Context context, String tipMsg,
			String btnMsg, int gravity) {
		showAlertDialog(context, null, null, btnMsg, tipMsg, false, gravity);
	}

	/**
	 * Resolves the three string resources and forwards them; the second resource becomes the first
	 * button's text.
	 */
	public static void showAlertDialog(Context context, int tipMsgRid,
			int btnMsgRid, int btnMsg2Rid) {
		showAlertDialog(context, context.getString(tipMsgRid),
				context.getString(btnMsgRid), context.getString(btnMsg2Rid));
	}

	public static void showAlertDialog(Context context, String tipMsg,
			String btnMsg1, String btnMsg2) {
		showAlertDialog(context, null, btnMsg1, btnMsg2, tipMsg, false);
	}

	public static void showAlertDialog(Context context, String titleMsg,
			String btnMsg1, String btnMsg2, String tipMsg) {
		showAlertDialog(context, titleMsg, btnMsg1, btnMsg2, tipMsg, false);
	}

	/**
	 * 弹出提示确认框
	 * 
	 * @param context
	 * @param titleMsg
	 * @param btnMsg1
	 * @param btnMsg2
	 * @param tipMsg
	 * @param isHtml
	 */
	public static void showAlertDialog(Context context, String titleMsg,
			String btnMsg1, String btnMsg2, String tipMsg, boolean isHtml) {
		showAlertDialog(context, titleMsg, btnMsg1, btnMsg2, tipMsg, isHtml,
				Gravity.CENTER);
	}

	public static void showAlertDialog(Context context, String titleMsg,
			String btnMsg1, String btnMsg2, String tipMsg, boolean isHtml,
			int gravity) {
		// A dialog already showing for the same non-null context wins, so the request is only
		// logged and dropped. A different context, or no dialog showing, falls through to create a
		// new one.
		if (mMessageDialog != null && mMessageDialog.isShowing()
				&& ct == context && context != null) {
			Log.e(TAG, "alertDialog.isShowing()");
		} else if (!(context instanceof Activity)
				|| !((Activity) context).isFinishing()) {
			// Reached only when the context is not an Activity or the Activity is not finishing;
			// otherwise the call does nothing.
			mMessageDialog = new MessageDialog(context);
			mMessageDialog.setTextViewGravity(gravity);
			mMessageDialog.setTitle(titleMsg);
			mMessageDialog.setMessage(tipMsg, isHtml);

			// Empty or null text hides the first button instead of showing a blank one.
			if (!TextUtils.isEmpty(btnMsg1)) {
				mMessageDialog.setBtn1Text(btnMsg1);
			} else {
				mMessageDialog.setBtn1Visible(false);
			}
			mMessageDialog.setBtn1ClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both button listeners are cleared after either button fires, so a callback
					// set for this dialog cannot run for a later one.
					if (leftListener != null)
						leftListener.onClick();

					leftListener = null;
					rightListener = null;
				}
			});
			// The second button is made visible in every case; with empty text it keeps the text
			// it already has.
			if (!TextUtils.isEmpty(btnMsg2)) {
				mMessageDialog.setBtn2Text(btnMsg2);
			}
			mMessageDialog.setBtn2Visible(true);
			mMessageDialog.setBtn2ClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rightListener != null)
						rightListener.onClick();
					rightListener = null;
					leftListener = null;
				}
			});
			mMessageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelListener != null)
						cancelListener.onCancel(dialog);
					cancelListener = null;
					leftListener = null;
					rightListener = null;
				}
			});
			mMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Identity check: if a newer dialog has replaced this one, dismissing the old
					// one must not clear the newer reference.
					if (mMessageDialog == dialog) {
						mMessageDialog = null;
						ct = null;
					}
				}
			});
			mMessageDialog.show();
			// Recorded so the next call can tell that a dialog is already showing on this same
			// context.
			ct = context;
		}
	}

	public static void setLeftButtonClickListener(
			final OnAlertDialogButtonClickListener onAlertDialogButtonClickListener) {
		leftListener = onAlertDialogButtonClickListener;
	}

	public static void setRightButtonClickListener(
			final OnAlertDialogButtonClickListener onAlertDialogButtonClickListener) {
		rightListener = onAlertDialogButtonClickListener;
	}

	public static interface OnAlertDialogButtonClickListener {
		public void onClick();
	}

}
