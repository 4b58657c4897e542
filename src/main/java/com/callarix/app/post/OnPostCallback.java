/*
 * Declares two no-argument callbacks, onRetry and onCancel, for implementers.
 */
package com.callarix.app.post;

public interface OnPostCallback {
	public void onRetry();

	public void onCancel();
}
