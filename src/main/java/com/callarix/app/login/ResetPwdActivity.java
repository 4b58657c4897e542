/*
 * Sets a new password for a phone account, using the phone number and sid passed in under
 * KEY_PHONE and KEY_SID. The finish action checks the new password against the same 6–18
 * letter-or-digit rule used at registration and checks that both entries match, then queues a
 * ResetMobilePassRequest; the screen closes only when the status is 0.
 */
package com.callarix.app.login;

import android.os.Bundle;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.net.request.user.ResetMobilePassRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

/**
 * 功能描述: 这个activity是用于重置应用密码
 */
public class ResetPwdActivity extends BaseActivity {

    public static final String KEY_PHONE = "phone";
    public static final String KEY_SID = "sid";

    EditText findPwd_et_pwd, findPwd_et_pwd2;
    String phoneNo, sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);

        initActionBar(ActionBarStyle.LOGIN, R.drawable.ico_back_white, R.string.resetPwd_tilte, 0, R.string.action_finish);
        viewInit();
    }

    @Override
    public void onRightActionClick() {
        String pwd1 = PublicUtil.getViewStr(findPwd_et_pwd);
        String pwd2 = PublicUtil.getViewStr(findPwd_et_pwd2);

        // Example: "pass12" passes, and "pass 12" fails because of the space.
        if (!pwd1.matches("^[A-Za-z0-9]{6,18}$")) {
            PublicUtil.showToast(ResetPwdActivity.this, R.string.reg_inputPwd_hint);
        } else if (!pwd1.equals(pwd2)) {
            PublicUtil.showToast(ResetPwdActivity.this, R.string.reg_inputPwd2_error);
        } else {
            getLoadingDialog().setMsg(R.string.findPwd_load);
            getLoadingDialog().show();
            ResetMobilePassRequest request = new ResetMobilePassRequest(this, new Response.Listener<SollanorProto.SCResetMobilePassRet>() {
                @Override
                public void onResponse(int statusCode, SollanorProto.SCResetMobilePassRet response) {
                    getLoadingDialog().cancel();
                    // On a non-zero status the dialog is dismissed with no toast, and the user
                    // stays on the screen to try again.
                    if (statusCode == 0) {
                        PublicUtil.showToast(ResetPwdActivity.this, R.string.findPwd_t_success);
                        finish();
                    }
                }
            });
            // The setters return the request, which allows the chain; phoneNo and sid are the
            // values viewInit read from the intent.
            request.setMobileNo(phoneNo).setSid(sid).setPwd(pwd1);
            SollaNorApplication.getRequestQueue().add(request);
        }
    }

    /**
     * 功能描述: 初始化控件
     * 
     * @return void
     */
    public void viewInit() {
        // 从上个页面传递过来的手机号
        phoneNo = getIntent().getStringExtra(KEY_PHONE);
        // 从上个页面传递过来的sid
        sid = getIntent().getStringExtra(KEY_SID);
        // 密码，重复密码
        findPwd_et_pwd = (EditText) findViewById(R.id.findPwd_et_pwd);
        findPwd_et_pwd2 = (EditText) findViewById(R.id.findPwd_et_pwd2);
    }

}
