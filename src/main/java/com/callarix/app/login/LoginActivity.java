/*
 * Handles login by phone number and password, with WeChat one-key login handed off to a helper.
 * After a successful phone login, a user already in the local database goes straight home.
 * Otherwise the profile is fetched and routes to profile editing, label selection or home,
 * depending on which fields are empty. entryType from the launching intent decides whether home
 * means starting HomeActivity or just finishing back to the caller. onStop cancels pending login
 * and profile requests.
 */
package com.callarix.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.helpers.OneKeyLoginHelper;
import com.callarix.app.login.helpers.WechatLoginHelper;
import com.callarix.app.main.HomeActivity;
import com.callarix.config.Profile;
import com.callarix.event.RefreshDataEvent;
import com.callarix.event.RefreshRestDetailEvent;
import com.callarix.model.UserInfoUtil;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.request.user.LoginMobileRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.wechat.friends.Wechat;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Extra key used by Launch to pass a phone number that viewInit puts into the phone field.
     */
    public static final String PHONE = "phone";

    /**
     * Key under which the typed phone is passed to FindPwdActivity.
     */
    private static final String KEY_PHONE = "key_phone";

    /**
     * Replaced in viewInit by the intent's entryType extra and compared with entry_splash and
     * entry_other later.
     */
    String entryType = "entry_splash";
    //request
    LoginMobileRequest requestLoginMobile;
    GetUserInfoRequest requestGetUserInfo;

    //views
    EditText login_et_inputPhone;
    EditText login_et_inputPwd;
    Button login_btn_findPwd;
    Button login_btn_regist;

    //微信登陆按钮
    private ImageButton wechatLoginBtn;
    //微信登陆接口调用的辅助帮手
    private OneKeyLoginHelper oneKeyLoginHandler;

    /**
     * Packs the phone and entry type as extras so viewInit can prefill the field and choose the
     * exit path.
     */
    public static void Launch(Activity c, String phone, String entryType) {
        Intent intent = new Intent(c, LoginActivity.class);
        intent.putExtra(PHONE, phone);
        intent.putExtra("entryType", entryType);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        viewInit();
        regisiterEnterHomeReceiver();
        initActionBar(ActionBarStyle.LOGIN, R.drawable.ico_back_white, R.string.login_title, 0, R.string.action_finish);
    }

    /**
     * Routing order: an empty nickname, gender or photo goes to profile editing first; otherwise
     * an empty interest list goes to label selection; otherwise home. A failed fetch or a null
     * response only shows a toast.
     */
    private void pullUserInfo(final long userIdInt) {
        requestGetUserInfo = new GetUserInfoRequest(
                LoginActivity.this,
                new Response.Listener<SollanorProto.SCGetUserInfoRet>() {

                    @Override
                    public void onResponse(int statusCode,
                                           SollanorProto.SCGetUserInfoRet response) {
                        if (statusCode == 0 && response != null) {
                            if (UserInfoUtil.isUserNickNameEmpty(response.getBaseInfo()) ||
                                    UserInfoUtil.isUserGenderEmpty(response.getBaseInfo()) ||
                                    UserInfoUtil.isUserPhotoEmpty(response.getBaseInfo())) {
                                startRegistActivity();
                            }
                            else if (UserInfoUtil.isUserInterestListEmpty(response.getBaseInfo())) {
                                startSelectLabelsActivity(response.getBaseInfo());
                            }
                            else {
                                startHomeActivity();
                            }
                            // Returning here skips the failure toast below.
                            return;
                        }
                        PublicUtil.showToast(LoginActivity.this,
                                R.string.err_dont_get_user_info);
                    }

                });
        requestGetUserInfo.setUserId(userIdInt);
        SollaNorApplication.getRequestQueue().add(requestGetUserInfo);
    }

    @Override
    public void onLeftActionClick() {
        super.onLeftActionClick();
        // A stored token means a session exists; leaving this screen logs it out after the base
        // class handles the action.
        String token = Profile.getToken();
        if (!TextUtils.isEmpty(token)) {
            SollaNorApplication.logout();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path, so it also logs out any existing session.
        onLeftActionClick();
    }

    @Override
    public void onRightActionClick() {
        final String phone = PublicUtil.getViewStr(login_et_inputPhone);
        final String pwd = PublicUtil.getViewStr(login_et_inputPwd);
        if (phone.equals("")) {
            PublicUtil.showToast(this, R.string.toast_errPhoneEmpty2);
        } else if (pwd.equals("")) {
            PublicUtil.showToast(this, R.string.toast_errPwdEmpty);
        } else {
            getLoadingDialog().show();
            requestLoginMobile = new LoginMobileRequest(LoginActivity.this,
                    new Response.Listener<SollanorProto.SCLoginMobileRet>() {
                        @Override
                        public void onResponse(int statusCode, SollanorProto.SCLoginMobileRet response) {
                            getLoadingDialog().cancel();
                            // 0 means no toast, which is the result for success.
                            int toastStrId = 0;
                            switch (statusCode) {
                                case 0:
                                    // Known users and null responses go straight home; only a new
                                    // user with a userId triggers a profile fetch.
                                    if (response != null && !UserInfoUtil.hasUserInfoInDB(response.getUserId())) {
                                        pullUserInfo(response.getUserId());
                                    } else {
                                        startHomeActivity();
                                    }
                                    break;
                                // 104 is shown as an unregistered number and 105 as a wrong
                                // password; any other nonzero code gets a generic login error.
                                case 104:
                                    toastStrId = R.string.toast_errNoMobileno;
                                    break;
                                case 105:
                                    toastStrId = R.string.toast_errPass;
                                    break;
                                default:
                                    toastStrId = R.string.toast_errLogin;
                                    break;
                            }
                            if (toastStrId != 0) {
                                PublicUtil.showToast(LoginActivity.this, toastStrId);
                            }

                        }
                    });
            // The setters chain, so both credentials are set before the request is queued.
            requestLoginMobile.setMobileNo(phone).setPassword(pwd);
            SollaNorApplication.getRequestQueue().add(requestLoginMobile);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops a late response from navigating or showing a toast after the screen is
        // stopped.
        if (requestLoginMobile != null) {
            requestLoginMobile.cancel();
        }
        if (requestGetUserInfo != null) {
            requestGetUserInfo.cancel();
        }
    }

    public void viewInit() {
        entryType = getIntent().getStringExtra("entryType");
        login_et_inputPhone = (EditText) findViewById(R.id.login_et_inputPhone);
        login_et_inputPwd = (EditText) findViewById(R.id.login_et_inputPwd);
        login_btn_findPwd = (Button) findViewById(R.id.login_btn_findPwd);
        login_btn_regist = (Button) findViewById(R.id.login_btn_regist);

        // Prefills the phone passed through Launch.
        login_et_inputPhone.setText(getIntent().getStringExtra(PHONE));
        wechatLoginBtn = (ImageButton) findViewById(R.id.wechat_login_btn);
        login_btn_findPwd.setOnClickListener(this);
        login_btn_regist.setOnClickListener(this);
        wechatLoginBtn.setOnClickListener(this);
    }

    private void startHomeActivity() {
        // Both refresh events are posted before leaving, whichever branch follows.
        EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.login));
        EventBus.getDefault().post(new RefreshRestDetailEvent());
        // From the splash entry a HomeActivity is started; from any other entry this screen just
        // finishes and returns to its caller.
        if (entryType.equals("entry_splash")) {
            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    private void startRegistActivity() {
        Intent i = new Intent(LoginActivity.this, EditProfileActivity.class);
        // Passing entryType on lets the profile flow choose the same exit path.
        i.putExtra("entryType", entryType);
        startActivity(i);
        finish();
    }

    protected void startSelectLabelsActivity(SollanorProto.BaseUserInfo info) {
        SelectLabelsActivity.startSelectLabelsActivity(this, info.getGender(), info.getNickName(),
                        info.getPicUrl(), info.getHometown(), info.getResidence(),
                        entryType, false
                        );
        finish();
    }

    @Override
    public void onClick(View v) {
        // One intent is reused, and each case sets its target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_btn_findPwd:
                intent.setClass(LoginActivity.this, FindPwdActivity.class);
                intent.putExtra(KEY_PHONE, PublicUtil.getViewStr(login_et_inputPhone));
                startActivity(intent);
                break;
            case R.id.login_btn_regist:
                intent.setClass(this, RegActivity.class);
                intent.putExtra("entryType", entryType);
                startActivity(intent);
                break;
            case R.id.wechat_login_btn:
                doWeChatOneKeyLogin();
                break;
        }
    }

    /**
     * 微信一键登陆
     */
    private void doWeChatOneKeyLogin() {
        // Without the WeChat client installed, the login stops with a toast before any dialog is
        // shown.
        if (!OneKeyLoginHelper.isWXInstalled(getApplicationContext())) {
            PublicUtil.showToast(LoginActivity.this,
                    R.string.wechat_client_inavailable);
            return;
        }
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (plat == null) {
            LogUtil.e(TAG, "doWeChatOneKeyLogin..getPlatform == null");
            return;
        }

        getLoadingDialog().setMsg(R.string.load_login);
        getLoadingDialog().show();
        // The helper gets the shared loading dialog, and its last argument is true only when
        // entryType is entry_other.
        oneKeyLoginHandler = new WechatLoginHelper(this, this.getLoadingDialog(),
                entryType.equals("entry_other"));
        plat.setPlatformActionListener(oneKeyLoginHandler);
        // The result of this call reaches the listener registered just above.
        plat.showUser(null);
    }
}
