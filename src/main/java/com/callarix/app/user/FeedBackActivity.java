/*
 * Collects free-text feedback, shows a live character count, and submits the text when the title
 * bar's right action is tapped. Submission shows a loading dialog and queues a FeedbackRequest on
 * the application request queue. The screen closes on success. The request is held in a field so
 * onDestroy can cancel it.
 */
package com.callarix.app.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.net.request.FeedbackRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.util.PublicUtil;

/**
 * @Desc : 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    EditText feedback_et_content; // 反馈内容
    /**
     * Shows the current length over 500.
     */
    TextView feedback_tv_contentProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.set_feedback, 0,
                R.string.submit);
        viewInit();
    }

    @Override
    public void onRightActionClick() {
        String feedbackStr = PublicUtil.getViewStr(feedback_et_content);
        if (feedbackStr.length() == 0) { // 判空
            PublicUtil.showToast(this, R.string.set_feedback_err);
            return;
        }

        // The dialog is cancelled in the response callback whatever status comes back.
        getLoadingDialog().setMsg(R.string.set_feedback_load);
        getLoadingDialog().show();
        request_feedback = new FeedbackRequest(this, new Response.Listener<Object>() {
            @Override
            public void onResponse(int statusCode, Object response) {
                getLoadingDialog().cancel();
                // Status 0 counts as success and finishes the screen; any other status shows an
                // error toast and keeps the text for another try.
                if (statusCode == 0) {
                    PublicUtil.showToast(FeedBackActivity.this, R.string.toast_submitSuc);
                    finish();
                } else {
                    PublicUtil.showToast(FeedBackActivity.this, R.string.toast_errSubmit);
                }
            }
        });

        request_feedback.setFeedBack(feedbackStr);
        // Each submit replaces request_feedback, so only the latest request is cancelled in
        // onDestroy.
        SollaNorApplication.getRequestQueue().add(request_feedback);
    }

    FeedbackRequest request_feedback; // 反馈请求

    public void viewInit() {
        feedback_et_content = (EditText) findViewById(R.id.feedback_et_content);
        feedback_tv_contentProgress = (TextView) findViewById(R.id.feedback_tv_contentProgress);
        feedback_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character of the full text, so typing "hello" shows 5/500.
                feedback_tv_contentProgress.setText(s.toString().length() + "/500");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request when the screen is destroyed.
        if (request_feedback != null) {
            request_feedback.cancel();
        }
    }
}
