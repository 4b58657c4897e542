/*
 * Submits free-text feedback to the server. onShare rejects empty input, shows the progress dialog
 * and queues a CSFeedback request. The listener closes the dialog, then shows a network error for
 * a null response or a transport failure, the server's message for a nonzero code, and a success
 * toast otherwise. A text watcher keeps a character counter current, and onDestroy cancels the
 * last request.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.network.NetworkResponseListener;
import com.callarix.pb.SollanorProto.CSFeedback;
import com.callarix.pb.SollanorProto.CSFeedbackResp;
import com.callarix.util.CommonUtils;
import com.android.volley.VolleyError;

/**
 * 设置反馈意见
 *
 */
public class FeedBackActivity extends BaseActivity implements ActivityCallbacks {
    EditText contentInput;
    TextView progressView;
    /**
     * Holds the latest submission so onDestroy can cancel it; it stays null until onShare sends
     * one.
     */
    NetworkRequest feedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist while the base class
        // runs.
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
        setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
                R.string.set_feedback, 0, R.string.submit);
    }

    @Override
    public void onShare() {
        String content = CommonUtils.getInputText(contentInput);
        if (content.length() == 0) {
            CommonUtils.showToast(this, R.string.set_feedback_err);
            return;
        }

        progressDialog.setMessage(R.string.set_feedback_load);
        progressDialog.show();

        CSFeedback.Builder builder = CSFeedback.newBuilder();
        builder.setContent(content);
        feedbackRequest = ApiClient.createRequest(this, builder.build(),
                new NetworkResponseListener() {

                    @Override
                    public void onResponse(Object data) {
                        progressDialog.dismiss();

                        CSFeedbackResp csResp = (CSFeedbackResp) data;

                        // A null response is treated the same as a network failure.
                        if (csResp == null) {
                            CommonUtils.showToast(FeedBackActivity.this, getString(R.string.network_error));
                            return;
                        }

                        // Any nonzero code is a rejection, and its message is shown as received.
                        if (csResp.getCode() != 0) {
                            CommonUtils.showToast(FeedBackActivity.this, csResp.getMsg());
                            return;
                        }

                        // The screen stays open after a successful submission.
                        CommonUtils.showToast(FeedBackActivity.this, getString(R.string.set_feedback_success));

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        CommonUtils.showToast(FeedBackActivity.this, getString(R.string.network_error));
                        return;
                    }

                });

        NetworkManager.getInstance(this).addRequest(feedbackRequest);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews() {
        contentInput = (EditText)findViewById(R.id.feedback_et_content);
        progressView = (TextView)findViewById(R.id.feedback_tv_contentProgress);

    }

    @Override
    public void bindListeners() {
        contentInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Shows the current length against 512, for example "37/512". It only displays the
                // count and does not limit input.
                progressView.setText(s.length() + "/512");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkManager.getInstance(this).cancelRequest(feedbackRequest);
    }
}
