package com.callarix.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;

/**
 * Dialog frame with a title, a content area and two buttons (button 1 on the left, button 2 on
 * the right). Subclasses give the content in {@link #createContentView()}, which is asked for
 * when the dialog is first shown, after the subclass has been constructed. A button click closes
 * the dialog, then calls the button's listener.
 */
public abstract class BaseDialog extends Dialog {

    private TextView mTitleView;
    private LinearLayout mContentLayout;
    private Button mBtn1;
    private Button mBtn2;
    private View.OnClickListener mBtn1Listener;
    private View.OnClickListener mBtn2Listener;

    public BaseDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_base);
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mContentLayout = (LinearLayout) findViewById(R.id.dialog_content);
        mBtn1 = (Button) findViewById(R.id.dialog_btn1);
        mBtn2 = (Button) findViewById(R.id.dialog_btn2);
        mTitleView.setVisibility(View.GONE);
        mBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBtn1Listener != null) {
                    mBtn1Listener.onClick(v);
                }
            }
        });
        mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBtn2Listener != null) {
                    mBtn2Listener.onClick(v);
                }
            }
        });
    }

    /**
     * The view shown between the title and the buttons.
     */
    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContentLayout.getChildCount() == 0) {
            View content = createContentView();
            if (content != null) {
                mContentLayout.addView(content);
            }
        }
    }

    /**
     * An empty title hides the title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setBtn1Text(String text) {
        mBtn1.setText(text);
    }

    public void setBtn2Text(String text) {
        mBtn2.setText(text);
    }

    public void setBtn1Visible(boolean visible) {
        mBtn1.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn2Visible(boolean visible) {
        mBtn2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn1ClickListener(View.OnClickListener listener) {
        mBtn1Listener = listener;
    }

    public void setBtn2ClickListener(View.OnClickListener listener) {
        mBtn2Listener = listener;
    }
}
