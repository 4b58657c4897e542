/*
 * Collects the nickname and checks with the server whether it is free. A text watcher copies every
 * edit into the public nickName field and shows the clear button only while there is text.
 * checkNickName shows the activity's loading dialog and queues a CheckNickNameRequest. If the
 * server answers with code 0 and the name can be used, it calls the activity's
 * updateUserInfoAndStartSelectLabelsActivity with the given sex; if not, it shows a toast. The
 * context must be an EditProfileActivity.
 */
package com.callarix.app.login.card;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.net.request.user.CheckNickNameRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 *  注册请输入昵称Card
 */
public class EditNickNameCard extends Card implements View.OnClickListener {


    private ImageButton reg_ib_del;
    private EditText reg_et_nickName;

    private CheckNickNameRequest request_chekNickName;//检查昵称
    private EditProfileActivity mActivity;
    /**
     * Starts empty and follows the EditText through afterTextChanged, so checkNickName reads this
     * field rather than the view.
     */
    public String nickName = "";

    public EditNickNameCard(Context context) {
        super(context, R.layout.card_edit_nick_name);
        mActivity = (EditProfileActivity) context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        reg_ib_del = (ImageButton) view.findViewById(R.id.reg_ib_del);
        reg_ib_del.setOnClickListener(this);
        reg_et_nickName = (EditText) view.findViewById(R.id.reg_et_nickName);

        reg_et_nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    reg_ib_del.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                    reg_ib_del.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nickName = s.toString();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reg_ib_del) {
            // Clearing the text fires the watcher, which hides this button and sets nickName to
            // "".
            reg_et_nickName.setText("");
        }
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        // setText also fires the watcher, which stores the same value again and updates the clear
        // button.
        reg_et_nickName.setText(nickName);
    }

    /**
     * 检查昵称是否可用
     */
    public void checkNickName(final String reg_sex) {
        // No request is sent once the activity is finishing.
        if (mActivity.isFinishing()) {
            return;
        }
        // An empty nickname does nothing: no dialog is shown and no message is given.
        if (!TextUtils.isEmpty(nickName)) {
            mActivity.getLoadingDialog().setMsg(R.string.reg_checkNikcName_load);
            mActivity.getLoadingDialog().show();
            request_chekNickName = new CheckNickNameRequest(mContext, new Response.Listener<SollanorProto.SCCheckNickNameRet>() {
                @Override
                public void onResponse(int code, SollanorProto.SCCheckNickNameRet response) {
                    // The dialog is closed for every response code; a code other than 0 has no
                    // further effect.
                    mActivity.getLoadingDialog().cancel();
                    if (code == 0) {
                        // Checked again because the answer arrives some time after the request was
                        // sent.
                        if (mActivity.isFinishing()) return;
                        if (response != null) {
                            if (response.getCanUse()) {
                                mActivity.updateUserInfoAndStartSelectLabelsActivity(reg_sex);
                            } else {
                                PublicUtil.showToast(mContext, R.string.reg_nickName_Err2);
                                CharSequence text = reg_et_nickName.getText();
                                // The cursor moves to the end only if the field still has the
                                // checked name's length; for example, after checking "abc" with
                                // "abc" still typed, it moves to position 3. An EditText's text is
                                // an Editable, so the Spannable cast holds.
                                if (null!=text && text.length() == nickName.length()) {
                                    Selection.setSelection((Spannable) text, nickName.length());
                                }
                            }
                        }
                    }
                }
            });
            request_chekNickName.setNickName(nickName);
            // The request is kept in a field so cancelRequest can stop it; each new check replaces
            // the reference.
            SollaNorApplication.getRequestQueue().add(request_chekNickName);
        }
    }

    /**
     * Does nothing if no check has been sent yet.
     */
    public void cancelRequest() {
        if (request_chekNickName != null) {
            request_chekNickName.cancel();
        }
    }
}
