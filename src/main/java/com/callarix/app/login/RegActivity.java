/*
 * Registration screen where a user enters a phone number, an SMS verification code and a password
 * typed twice. doMobileRegister checks each field in turn, and only when all pass does it queue a
 * RegMobileRequest; on status 0 it opens EditProfileActivity with the returned gift value and
 * finishes. While the user types, PhoneWatcher sends a registration check for any number that
 * matches the phone pattern. The verify button queues an SMS request and, on success, starts a
 * countdown on that button. The WeChat button starts a ShareSDK login through a helper, and
 * onDestroy cancels the stored requests, stops that helper and unregisters the SMS observer that
 * onCreate added.
 */
package com.callarix.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.WebActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.helpers.OneKeyLoginHelper;
import com.callarix.app.login.helpers.SinaLoginHelper;
import com.callarix.app.login.helpers.WechatLoginHelper;
import com.callarix.config.Profile;
import com.callarix.net.request.user.CheckMobileNoRequest;
import com.callarix.net.request.user.GetSMSVerifyCodeRequest;
import com.callarix.net.request.user.RegMobileRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;
import com.sollanor.sharesdk.wechat.friends.Wechat;

/**
 * 功能描述: 1.注册; 2.调用第三方微信登录; 3. 调用第三方新浪微博登录;
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RegActivity.class.getSimpleName();

    public static final String KEY_SSO_LOGIN = "SSO_LOGIN";

    private EditText reg_et_inputPhone, reg_et_inputVerify, reg_et_inputPwd, reg_et_inputPwd2;
    private Button reg_btn_getVerify, reg_btn_protocol;
    private ImageButton wechatLoginBtn, phoneLoginBtn;

    /**
     * Read from the "entryType" extra that Launch sets; it is forwarded to LoginActivity and
     * compared with "entry_other" to build the flag passed to the login helpers.
     */
    private String entryType;
    private String regPhone, regPwd1, regPwd2;

    /**
     * The three request fields keep only the most recently created request of each kind, so
     * onDestroy can cancel it.
     */
    RegMobileRequest request_regMoble;
    CheckMobileNoRequest requestCheckMobile;
    GetSMSVerifyCodeRequest getSMSVerifyCodeRequest;

    /**
     * Holds the helper from the latest third-party login attempt so onDestroy can stop it; it
     * stays null if no such login was started.
     */
    private OneKeyLoginHelper oneKeyLoginHandler;
    private SmsObserver smsObserver;
    /**
     * 跳转到此页面
     * 
     * @param activity
     * @param entryType
     */
    public static void Launch(Activity activity, String entryType) {
        Intent intent = new Intent(activity, RegActivity.class);
        intent.putExtra("entryType", entryType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        // The right-hand action is the "next" button; onRightActionClick maps it to
        // doMobileRegister.
        initActionBar(ActionBarStyle.LOGIN, R.drawable.ico_back_white, R.string.reg_tilte, 0, R.string.action_next);
        // 获取从哪里而来
        entryType = getIntent().getStringExtra("entryType");

        initView();
        mTitleBar.enableRightAction(true);
        setListener();
        // The no-argument Handler binds to the thread running onCreate, which is the main thread,
        // and the observer is given the verification-code field.
        smsObserver = new SmsObserver(this, reg_et_inputVerify, new Handler());
        // Passing true also watches URIs below the SMS inbox; the matching unregister is in
        // onDestroy.
        getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX, true, smsObserver);
    }

    /**
     * 点击返回键
     */
    @Override
    public void onLeftActionClick() {
        super.onLeftActionClick();
        // A stored token means a session is already open, so leaving this screen also logs it out.
        if (!TextUtils.isEmpty(Profile.getToken())) {
            SollaNorApplication.logout();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the title-bar back button, including the logout
        // check; super.onBackPressed is not called here.
        onLeftActionClick();
    }

    /**
     * 点击确定键实现注册功能
     */
    @Override
    public void onRightActionClick() {
        doMobileRegister();
    }

    @Override
    protected void onDestroy() {
        if (request_regMoble != null) {
            request_regMoble.cancel();
        }
        if (requestCheckMobile != null) {
            requestCheckMobile.cancel();
        }
        if (getSMSVerifyCodeRequest != null) {
            getSMSVerifyCodeRequest.cancel();
        }
        if (oneKeyLoginHandler != null) {
            oneKeyLoginHandler.stop();
        }
        super.onDestroy();
        // The observer is unregistered after super.onDestroy; the content resolver is still
        // reachable at that point.
        getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = null;
    }


    /**
     * 初始化控件
     * 
     * @return void
     */
    private void initView() {
        // 用户输入手机号
        reg_et_inputPhone = (EditText) findViewById(R.id.reg_et_inputPhone);
        // 用户输入验证码
        reg_et_inputVerify = (EditText) findViewById(R.id.reg_et_inputVerify);
        // 用户输入密码
        reg_et_inputPwd = (EditText) findViewById(R.id.reg_et_inputPwd);
        // 重复密码
        reg_et_inputPwd2 = (EditText) findViewById(R.id.reg_et_inputPwd2);
        // 获得验证码按钮
        reg_btn_getVerify = (Button) findViewById(R.id.reg_btn_getVerify);
        // 点击注册协议
        reg_btn_protocol = (Button) findViewById(R.id.reg_btn_protocol);

        wechatLoginBtn = (ImageButton) findViewById(R.id.wechat_login_btn);
        phoneLoginBtn = (ImageButton) findViewById(R.id.phone_login_btn);

        // 注册协议的下划线
        reg_btn_protocol.setText(Html.fromHtml("<u>" + getString(R.string.reg_protocol_btn) + "</u>"));

    }

    /*
     * 功能描述: 设置监听器
     */
    private void setListener() {
        reg_btn_getVerify.setOnClickListener(this);
        reg_btn_protocol.setOnClickListener(this);
        reg_et_inputPhone.addTextChangedListener(new PhoneWatcher());

        wechatLoginBtn.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
    }


    /**
     * 检查手机号码是否已注册
     * 
     * @param mobileNo
     *            手机号码
     * @return void
     */
    private void doCheckMobileNoOp(final String mobileNo) {
        // 发起检查请求
        requestCheckMobile = new CheckMobileNoRequest(this, new Response.Listener<SollanorProto.SCCheckMobileNoRet>() {
            @Override
            public void onResponse(int statusCode, SollanorProto.SCCheckMobileNoRet response) {
                // 该号码已经被注册过
                if (statusCode == 0 && response != null && response.getIsRegisted()) {
                    PublicUtil.showToast(getApplicationContext(), R.string.reg_checkPhoneHas_err);
                    if (null != reg_et_inputPhone) {
                        Editable edit = reg_et_inputPhone.getText();
                        // Puts the cursor at the end of the checked number, clamped to the field's
                        // current length because the user may have deleted characters while the
                        // request was in flight.
                        Selection.setSelection((Spannable) edit, Math.min(mobileNo.length(), edit.length()));
                    }
                }
            }
        });
        // Each call replaces requestCheckMobile, so typing several valid numbers leaves only the
        // last request reachable for cancellation.
        requestCheckMobile.setMobileNo(mobileNo);
        // 添加到请求队列
        SollaNorApplication.getRequestQueue().add(requestCheckMobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wechat_login_btn: // 使用微信登录
            doWeChatOneKeyLogin();
            break;

        case R.id.reg_btn_protocol: // 注册协议
            // 跳转到注册协议页面
            WebActivity.launch(this, PublicUtil.getProtocolUrl(), null);// 加载链接
            break;

        case R.id.reg_btn_getVerify: // 获得验证码按钮
            Log.d(TAG, "click reg_btn_getVerify");
            // Disabled before validation so that repeated taps cannot queue several SMS requests;
            // every failure branch turns it back on.
            reg_btn_getVerify.setClickable(false);
            // 输入合法的手机号后获得验证码
            if (PublicUtil.getViewStr(reg_et_inputPhone).matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
                doGetSMSVerifyCodeOp();
            } else {
                // 输入手机号有误
                PublicUtil.showToast(this, R.string.please_input_correct_phone_number);
                reg_btn_getVerify.setClickable(true);
            }
            break;
        case R.id.phone_login_btn: // 手机号码登录
            Intent intent = new Intent(this, LoginActivity.class);
            // Forwards the same entryType so the login screen sees the same origin, and finish
            // removes registration from the back stack.
            intent.putExtra("entryType", entryType);
            startActivity(intent);
            finish();
            break;
        default:

            break;
        }
    }

    /**
     * 
     * one-key login with we-chat
     */
    private void doWeChatOneKeyLogin() {
		// The ShareSDK platform is looked up only when the WeChat client is installed; otherwise
		// only a toast is shown.
		if (!OneKeyLoginHelper.isWXInstalled(getApplicationContext())) {
			PublicUtil.showToast(this, R.string.wechat_client_inavailable);
		} else {
			Platform plat = ShareSDK.getPlatform(Wechat.NAME);
			if (plat == null) {
				LogUtil.e(TAG, "doWeChatOneKeyLogin..getPlatform == null");
			} else {
				getLoadingDialog().setMsg(R.string.load_login);
				getLoadingDialog().show();
				// The third argument is true only when entryType equals "entry_other"; the helper
				// is also the listener that receives the platform's result.
				oneKeyLoginHandler = new WechatLoginHelper(this,
						getLoadingDialog(),
						entryType.equals("entry_other"));
				plat.setPlatformActionListener(oneKeyLoginHandler);
				// Passing null to showUser asks the platform to authorise and fetch the current
				// user; the outcome arrives through the listener set above.
				plat.showUser(null);
			}
		}
	}
    
    /**
     * 
     * one-key login with sina-weibo
     */
    private void doSinaWeiboLoginByShare() {
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (plat == null) {
			LogUtil.e(TAG, "doSinaWeiboLoginByShare..getPlatform == null");
		} else {
			getLoadingDialog().setMsg(R.string.load_login);
			getLoadingDialog().show();
			// Built the same way as the WeChat path, but with no check that the client app is
			// installed.
			oneKeyLoginHandler = new SinaLoginHelper(this,getLoadingDialog(),entryType.equals("entry_other"));
			plat.setPlatformActionListener(oneKeyLoginHandler);
			plat.showUser(null);
		}
	}

   

    /**
     * 获得验证码
     * 
     * @return void
     */
    private void doGetSMSVerifyCodeOp() {
        getLoadingDialog().setMsg(R.string.sms_sending);
        getLoadingDialog().show();

        getSMSVerifyCodeRequest = new GetSMSVerifyCodeRequest(this, new Response.Listener<Object>() {
            @Override
            public void onResponse(int statusCode, Object response) {
                // Dismissed on both outcomes before anything else, so the dialog never stays up
                // after a reply.
                getLoadingDialog().cancel();
                if (statusCode == 0) {
                    // 短信已经发送
                    PublicUtil.showToast(RegActivity.this, R.string.verify_sms_has_send);

                    // 启动倒计时
                    CountDownThread countDownThread = new CountDownThread(CountDownThread.DEFAULT_TIME, reg_btn_getVerify);
                    countDownThread.start();
                    
                } else {
                    // 短信未发送
                    PublicUtil.showToast(RegActivity.this, R.string.verify_sms_send_fail);
                    // A non-zero status and a transport error both make the button clickable
                    // again, so the user can retry.
                    reg_btn_getVerify.setClickable(true);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onError(SollaNorError error) {
                getLoadingDialog().cancel();
                reg_btn_getVerify.setClickable(true);
            }
        });

        // Reads the field again at send time; onClick has already validated this value.
        getSMSVerifyCodeRequest.setMobileNo(PublicUtil.getViewStr(reg_et_inputPhone));
        SollaNorApplication.getRequestQueue().add(getSMSVerifyCodeRequest);

    }

    /**
     * 执行请求Activity Prepare request of mobile registration
     */
    public void doMobileRegister() {

        // 获取手机号码
        regPhone = PublicUtil.getViewStr(reg_et_inputPhone);
        // 获取密码
        regPwd1 = PublicUtil.getViewStr(reg_et_inputPwd);
        // 第二次输入密码
        regPwd2 = PublicUtil.getViewStr(reg_et_inputPwd2);

        // 如果手机号码为空
        if (TextUtils.isEmpty(regPhone)) {
            // 显示“请输入手机号”
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPhone_hint));
        } else if (!regPhone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            // 输入手机号格式有误
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPhone_err));
        }
        // 验证码为空
        else if (PublicUtil.getViewStr(reg_et_inputVerify).length() == 0) {
            // 输入验证码
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputVerify_hint));
        }
        // 密码不合法
        else if (!regPwd1.matches("^[A-Za-z0-9]{6,18}$")) {
            // 添加提示：输入6~18位密码，由数字和字母组成。
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPwd_err));
        }
        // 两个密码不相同
        else if (!regPwd1.equals(regPwd2)) {
            // 两次密码不一样提示
            PublicUtil.showToast(this, getResources().getString(R.string.reg_inputPwd2_error));
        } else {
            // 以上检测通过才能进入注册请求。
            doRegMobileOp();
        }

    }

    /**
     * 手机注册
     * 
     * @return void
     */
    private void doRegMobileOp() {
        getLoadingDialog().show();
        // 发起注册请求
        request_regMoble = new RegMobileRequest(this, new Response.Listener<SollanorProto.SCRegMobileRet>() {
            @Override
            public void onResponse(int statusCode, SollanorProto.SCRegMobileRet response) {
                getLoadingDialog().cancel();

                // The value -1 means no toast; it stays -1 only when the status is 0.
                int tipResId = -1;

                // Status 101 maps to the verification-code error and 103 to the already-registered
                // message; any other non-zero status gets the generic submit error.
                if (statusCode == 101) {
                    tipResId = R.string.reg_inputVerify_err;
                } else if (statusCode == 103) {
                    tipResId = R.string.reg_checkPhoneHas_err;
                } else if (statusCode != 0) {
                    // 提交失败
                    tipResId = R.string.reg_submit_err;
                }

                if (tipResId != -1) {
                    PublicUtil.showToast(RegActivity.this, tipResId);
                }

                // 注册成功后转到完善个人信息页面
                if (statusCode == 0) {
                    Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                    // Always sends "entry_splash", whatever entryType this screen received.
                    intent.putExtra("entryType", "entry_splash");
                    // 将礼物的key传过去
                    intent.putExtra("gift_key", response.getGiftVal());
                    startActivity(intent);
                    finish();
                } else {
                    LogUtil.w(TAG, "手机号注册失败:error = " + statusCode);
                }
            }
        });
        request_regMoble.setMobileNo(regPhone);
        // The password sent is regPwd1, which doMobileRegister has already matched against
        // regPwd2.
        request_regMoble.setPwd(regPwd1);
        request_regMoble.setVerifyCode(PublicUtil.getViewStr(reg_et_inputVerify));
        // 添加到请求队列
        SollaNorApplication.getRequestQueue().add(request_regMoble);
    }


    class PhoneWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than the Editable it is given; both hold the same text once
            // the change is applied.
            String mobileNo = PublicUtil.getViewStr(reg_et_inputPhone);
            if (mobileNo.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
                // Runs on every edit that leaves a matching number, so editing within a valid
                // number queues a new check each time.
                doCheckMobileNoOp(mobileNo);
            }
        }

    }
}
