/*
 * Shows a web page in a WebView with JavaScript on. launch packs the address and a magicKey into
 * the intent, and onCreate loads the "url" extra through a ProgressWebViewClient. The lifecycle
 * methods pause and resume the WebView, then stop and destroy it; the back key walks the page
 * history before it leaves the screen.
 */
package com.callarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.callarix.R;

public class WebActivity extends BaseActivity{
	protected static final String TAG = WebActivity.class.getSimpleName(); 
	
	private WebView webView;
	
	ProgressBar progressBar;
	
	/**
	 * Built when the activity is constructed, so it holds this activity before onCreate runs.
	 */
	WebViewClient webViewClient = new ProgressWebViewClient(this);
	
	/**
	 * Opens url; magicKey names the MagicWindow place the link came from (null for other callers).
	 */
	public static void launch(Activity activity, String url, String magicKey) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("magicKey", magicKey);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true); // 设置启用js
		webView.setWebViewClient(webViewClient);
		initActionBar(ActionBarStyle.THEME, R.drawable.back_icon, 0, 0, 0);
		// A missing "url" extra reaches loadUrl as null.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first steps back through the WebView's history. Only when there is no earlier page,
		// or for any other key, does the event go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home button finishes the screen, and the event still goes on to
                // the superclass.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
