/*
 * Collects a question's text and posts it, and on success returns a locally built Question to the
 * caller as the "question" extra with RESULT_OK. launch starts the screen for a result under the
 * caller's request code. The send button issues a PostQuestion through the shared request queue,
 * and the two listener classes either finish the screen or re-enable the button. Both the close
 * button and a successful post go through finish, which adds the fade-out transition.
 */
package com.callarix.app.QA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.net.request.QA.PostQuestion;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;

/**
 * 提问界面
 */
public class AskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that callers pass to launch; QAListActivity checks QA_LIST in onActivityResult
     * to refresh its list.
     */
    public static final int QA_HOME = 200;

    public static final int QA_LIST = 100;

    private EditText mQuestionET;

    private TextView mSendTV;

    /**
     * Latest post request, kept so that a repeated send cancels the earlier one before sending
     * again.
     */
    private PostQuestion mRequest;

    /**
     * Fades in over the caller; the result comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void launch(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, AskActivity.class), requestCode);
        act.overridePendingTransition(R.anim.fade_enter, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask);

        initView();
    }

    private void initView() {
        findViewById(R.id.ask_close).setOnClickListener(this);
        mSendTV = (TextView) findViewById(R.id.question_send);
        mSendTV.setOnClickListener(this);
        mQuestionET = (EditText) findViewById(R.id.question_text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ask_close) {
            finish();
        } else if (v.getId() == R.id.question_send) {
            postQuestion();
        }
    }

    /**
     * The text is read once and captured in SuccessListener, so the local copy matches what was
     * sent even if the field changes while the request is pending.
     */
    private void postQuestion() {
        if(mRequest != null){
            mRequest.cancel();
        }
        String content = mQuestionET.getText().toString();
        mRequest = new PostQuestion(new SuccessListener(content), new MyErrorListener());
        mRequest.setContent(content);
        // Re-enabled on an error or a non-zero status. On success the activity finishes instead.
        mSendTV.setClickable(false);
        SollaNorApplication.getRequestQueue().add(mRequest);
    }

    private class MyErrorListener implements Response.ErrorListener {
        @Override
        public void onError(SollaNorError error) {
            mSendTV.setClickable(true);
            PublicUtil.showToast(getApplication(), R.string.post_fail);
        }
    }

    private class SuccessListener implements Response.Listener {
        private final String content;

        protected SuccessListener(String content) {
            this.content = content;
        }

        @Override
        public void onResponse(int statusCode, Object response) {
            // Zero is the only success status; any other code is handled like a network error.
            if (statusCode == 0) {
                SollanorProto.Question.Builder builder = buildFakeQuestion();
                Intent intent = new Intent();
                intent.putExtra("question", builder.build());
                setResult(Activity.RESULT_OK, intent);
                finish();
                PublicUtil.showToast(getApplication(), R.string.post_success);
            } else {
                mSendTV.setClickable(true);
                PublicUtil.showToast(getApplication(), R.string.post_fail);
            }
        }

        @NonNull
        private SollanorProto.Question.Builder buildFakeQuestion() {
            SollanorProto.Question.Builder builder = SollanorProto.Question.newBuilder();
            builder.setContent(content);
            UserInfo info = UserInfo.loadByUserId(Profile.getUserId(getApplication()));
            builder.setCrTime(System.currentTimeMillis() / 1000);
            builder.setHeadpicUrl(info.photopath);
            builder.setNickname(info.nickname);
            builder.addAllAnswers(new ArrayList<SollanorProto.QuestionAnswer>(0));
            builder.setUserId(info.userId);
            return builder;
        }
    }

    /**
     * Overridden so that every exit, including close and a successful post, fades out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
