/*
 * A full-width popup where the user types a question and sends it. The send button calls
 * postQuestion. It ignores empty text, shows the host's loading dialog when the host is a
 * BaseActivity, and queues a PostQuestionRequest. When that request finishes, the shared listener
 * hides the dialog and shows a toast. On status 0 it also clears the text and dismisses the
 * window. The back key is swallowed, so the close view is the explicit way out.
 */
package com.callarix.app.widget.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.BarrageView;
import com.callarix.net.request.QA.PostQuestionRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.util.PublicUtil;

public class CreateQuestionWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    private View close;
    private EditText questionContent;
    private View sendBtn;
    private BaseActivity context;
    private BarrageView barrageView;

    public CreateQuestionWindow(Activity activity) {
        super(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // For any other Activity, context stays null and every loading-dialog step is skipped.
        // Toasts still work, because they take their Context from the content view.
        if (activity instanceof BaseActivity)
            context = (BaseActivity) activity;

        View popContent = LayoutInflater.from(activity).inflate(
                R.layout.create_question_layout, null);
        close = popContent.findViewById(R.id.close);
        questionContent = (EditText) popContent.findViewById(R.id.question_content);
        sendBtn = popContent.findViewById(R.id.sendBtn);
        barrageView = (BarrageView) popContent.findViewById(R.id.barrageView);
        sendBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        setContentView(popContent);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.popwindow_anim_style);
        setOnDismissListener(this);
        // The content must be focusable in touch mode so its key listener receives the back key
        // while the popup is up.
        popContent.setFocusable(true);
        popContent.setFocusableInTouchMode(true);
        popContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // consume the back key so it does not close the window
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }


    public void show(View parent) {
        // With NO_GRAVITY and offsets 0,0 the window sits at the top-left of the parent's window.
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onDismiss() {
    }


    /**
     * A field rather than a local, so every request from this window reports back here. A status
     * code other than 0 is shown in brackets in the failure toast.
     */
    Response.Listener<Object> listener = new Response.Listener<Object>() {
        @Override
        public void onResponse(int statusCode, Object returnObject) {
            if (context != null)
                context.getLoadingDialog().cancel();

            if (statusCode == 0) {
                PublicUtil.showToast(getContentView().getContext(), "提交问题成功");
                // The text is cleared only on success, so a failed post leaves the question in
                // place for a retry.
                questionContent.setText("");
                dismiss();
            } else {
                PublicUtil.showToast(getContentView().getContext(), "提问失败,请稍后重试[" + statusCode + "]");
            }
        }
    };

    private void postQuestion() {
        String content = questionContent.getText().toString();
        // Covers both null and empty text: nothing is sent and no dialog appears. Whitespace-only
        // text still passes this check.
        if (TextUtils.isEmpty(content))
            return;
        if (context != null)
            context.getLoadingDialog().show();
        PostQuestionRequest request = new PostQuestionRequest(content, listener);
        SollaNorApplication.getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            dismiss();
        } else if (v == sendBtn) {
            postQuestion();
        }
    }
}
