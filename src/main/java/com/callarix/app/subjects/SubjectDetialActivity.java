/*
 * Shows one subject's web page in a WebView and lets the user collect or share that subject from
 * the title bar. The SubjectInfo passed in the launch intent supplies the page URL and the initial
 * collect flag. A detail request may later replace it with a fresher copy from the server. Collect
 * taps are gated by a flag so only one collect request is pending at a time, and the local flag is
 * flipped only after the server reports success. Links on the subject page's host stay in the
 * WebView, while links to other hosts go to an external viewer.
 */
package com.callarix.app.subjects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.TitleBar;
import com.callarix.config.Constants;
import com.callarix.model.JSCallObject;
import com.callarix.net.request.subjects.GetSubjectDetailRequest;
import com.callarix.net.request.subjects.SetSubjectCollectFlagRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.share.ShareUtil;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.sollanor.sharesdk.framework.Platform;

public class SubjectDetialActivity extends BaseActivity {

    /**
     * Intent extra key under which launch stores the SubjectInfo that onCreate reads back.
     */
    public static final String EXTRA_SUBJECT = "SUBJECT_INFO";

    /**
     * Replaced whole rather than changed in place, because protobuf messages are immutable: the
     * detail response and a successful collect toggle each install a new instance.
     */
    private SollanorProto.SubjectInfo mSubjectInfo;
    private WebView mWebView;

    private SetSubjectCollectFlagRequest mCollectRequest;
    private JSCallObject jsCallObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjects_detail);
        // Every later use of mSubjectInfo assumes this extra is present, so the activity must be
        // started with it, as launch does.
        mSubjectInfo = (SollanorProto.SubjectInfo) getIntent().getSerializableExtra(EXTRA_SUBJECT);
        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light)
                                                                    .title(R.string.subject_detial)
                                                                    .rightIcon(R.drawable.ico_collection)
                                                                    .rightSecondIconRes(R.drawable.ico_share_black)
                                                                    .build();
        // The icon is first set from the intent's flag; refreshDetail may correct it once the
        // server answers.
        setCollectView();
        refreshDetail();

        final TextView progressView = (TextView) findViewById(R.id.line_progress);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        // Enable DOM storage for the H5 page
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(mClient);

        // js调用本地方法
        jsCallObject = new JSCallObject(getApplicationContext());
        mWebView.addJavascriptInterface(jsCallObject, "jsCallObject");

        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                ViewGroup.LayoutParams llParams = progressView.getLayoutParams();
                // The bar's width follows load progress across the screen, e.g. a 1080-pixel
                // screen at 40 percent gives 1080 * 40 / 100 = 432 pixels; multiplying before
                // dividing keeps integer division from turning 40 / 100 into 0.
                int width = Constants.ScreenWidth * newProgress / 100;
                llParams.width = width;
                progressView.setLayoutParams(llParams);

                if (newProgress > 0 && newProgress < 100) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    // At 0 or 100 the bar is hidden 50 ms later rather than at once, leaving the
                    // full-width bar briefly on screen.
                    progressView.postDelayed(goneRunnable(progressView), 50);
                }
            }
        };

        mWebView.setWebChromeClient(client);
        mWebView.requestFocus();
        mWebView.loadUrl(mSubjectInfo.getSubjectUrl());
    }

    private void setCollectView() {
        mTitleBar.setRightIcon(mSubjectInfo.getIsCollect() ? R.drawable.ico_collection_selected : R.drawable.ico_collection_for_subject);
    }

    /**
     * The right icon is the collect button; taps while a collect request is pending are ignored.
     */
    @Override
    public void onRightActionClick() {
        super.onRightActionClick();
        if (enableCollect) {
            doCollect();
        }
    }

    private void refreshDetail() {
        GetSubjectDetailRequest request = new GetSubjectDetailRequest(mSubjectInfo.getId(), listener);

        SollaNorApplication.getRequestQueue().add(request);
    }

    /**
     * Cleared when a collect request is sent and set again by either the response or the error
     * listener, so a new toggle can only be sent after the previous one has answered.
     */
    private boolean enableCollect = true;

    /**
     * Asks the server for the opposite of the current flag; the local flag and icon change only in
     * collectResponseListener, so a failed call leaves them as they were.
     */
    private void doCollect() {
        cancelRequest();
        mCollectRequest = new SetSubjectCollectFlagRequest(collectResponseListener, collectErrorListener);
        mCollectRequest.setId(mSubjectInfo.getId());
        mCollectRequest.setIsCollect(!mSubjectInfo.getIsCollect());
        SollaNorApplication.getRequestQueue().add(mCollectRequest);
        enableCollect = false;
    }

    private void cancelRequest() {
        if (mCollectRequest != null) {
            mCollectRequest.cancel();
        }
    }

    private Response.Listener<Object> collectResponseListener = new Response.Listener<Object>() {
        @Override
        public void onResponse(int result, Object response) {
            enableCollect = true;
            // Result 0 means success; the flag is flipped locally rather than read from the
            // response, matching the value doCollect sent.
            if (result == 0) {
                mSubjectInfo = SollanorProto.SubjectInfo.newBuilder(mSubjectInfo)
                                          .setIsCollect(!mSubjectInfo.getIsCollect())
                                          .build();
                setCollectView();
            }
        }
    };

    private Response.ErrorListener collectErrorListener = new Response.ErrorListener() {
        @Override
        public void onError(SollaNorError error) {
            enableCollect = true;
        }
    };

    /**
     * The second right icon is share; the stat event is reported only when the share callback
     * signals success.
     */
    @Override
    public void onRightSecondActionClick() {
        super.onRightSecondActionClick();
        ShareUtil.showShare(this, mSubjectInfo.getTitle(), mSubjectInfo.getSubtitle(),
                mSubjectInfo.getSubjectUrl(), mSubjectInfo.getPicUrl(),
                new BaseKeyShare.ShareSuccessCallback() {
                    @Override
                    public void shareSuccess(Platform platform) {
                        ReportStatTool.getInstance(SubjectDetialActivity.this)
                                .addReportStat(41);
                    }
                });
    }

    /**
     * Built per call so each postDelayed gets its own Runnable holding the given view.
     */
    @NonNull
    private Runnable goneRunnable(final TextView progressView) {
        return new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        };
    }

    WebViewClient mClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL is consumed here by returning true: http and https links on the subject
            // page's host, compared case-insensitively, load in this WebView; links to other hosts
            // open through an ACTION_VIEW intent; URLs with any other scheme are neither loaded
            // nor opened.
            super.shouldOverrideUrlLoading(view, url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Uri target = Uri.parse(url);
                Uri home = Uri.parse(mSubjectInfo.getSubjectUrl());
                // A target without a host counts as external and goes to the intent branch.
                if (target.getHost() != null && target.getHost().equalsIgnoreCase(home.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // When no app can handle the intent, the exception is swallowed and the
                        // tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        // no browser available
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * On result 0 the server's SubjectInfo replaces the intent copy, so later collect toggles and
     * sharing use it; non-zero results keep the intent copy.
     */
    Response.Listener<SollanorProto.SCGetSubjectDetail> listener = new Response.Listener<SollanorProto.SCGetSubjectDetail>() {

        @Override
        public void onResponse(int result, SollanorProto.SCGetSubjectDetail response) {
            if (result == 0) {
                mSubjectInfo = response.getInfo();
                setCollectView();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume and pause keeps the WebView's page activity in step with the
        // activity's own lifecycle.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Loading is stopped before destroy so no page is still loading when the WebView is
            // released.
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is no earlier page does the key
        // reach the inherited handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stores the info as the serializable extra that onCreate reads back.
     */
    public static void launch(Activity activity, SollanorProto.SubjectInfo info) {
        Intent intent = new Intent(activity, SubjectDetialActivity.class);
        intent.putExtra(EXTRA_SUBJECT, info);
        activity.startActivity(intent);
    }
}
