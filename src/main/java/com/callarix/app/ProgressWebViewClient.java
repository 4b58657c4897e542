package com.callarix.app;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows WebActivity's progress bar while a page loads and hides it when the page has finished.
 */
class ProgressWebViewClient extends WebViewClient {

	private final WebActivity mActivity;

	ProgressWebViewClient(WebActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mActivity.progressBar != null) {
			mActivity.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mActivity.progressBar != null) {
			mActivity.progressBar.setVisibility(View.GONE);
		}
	}
}
