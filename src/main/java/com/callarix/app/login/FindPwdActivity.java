/*
 * First step of password recovery, covering phone entry, the SMS code and code verification.
 * Typing a well-formed phone number sends a registration check, and its answer turns the title
 * bar's next action on or off. The button requests an SMS code and starts a countdown. An
 * SmsObserver on the SMS inbox is given the code field. The next action sends phone and code for
 * checking, and on success passes phone and the returned sid to ResetPwdActivity. Each request is
 * kept in a field so that onStop can cancel it.
 */
package com.callarix.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.net.request.user.CheckMobileNoRequest;
import com.callarix.net.request.user.CheckVerifyCodeRequest;
import com.callarix.net.request.user.GetSMSVerifyCodeRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

/**
 * 重置密码activity1
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	// requests
	CheckMobileNoRequest request_checkMobileNo;//检查手机号
	/**
	 * Each new action overwrites its field, so onStop can cancel only the most recent request of
	 * each kind.
	 */
	GetSMSVerifyCodeRequest request_getSMSVerifyCode;//获取验证码
	CheckVerifyCodeRequest request_checkVerifyCode;//检查输入验证码

	// views
	EditText findPwd_et_phone;
	EditText findPwd_et_inputVerify;
	Button findPwd_btn_getVerify;
    /**
     * Lives from onCreate to onDestroy and receives the code EditText so that it can act on it.
     */
    private SmsObserver smsObserver;

	/**
	 * Created in viewInit and shared by the code check and the SMS send, so only one loading
	 * message shows at a time.
	 */
	LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
        // The right-side action labelled next is what triggers onRightActionClick.
        initActionBar(ActionBarStyle.LOGIN,R.drawable.ico_back_white,R.string.findPwd_tilte,0,R.string.action_next);
		viewInit();
		regisiterEnterHomeReceiver();
        // Starts disabled and is enabled only after the server reports the typed number as
        // registered.
        mTitleBar.enableRightAction(false);
        smsObserver = new SmsObserver(this, findPwd_et_inputVerify, new Handler());
        // Passing true also delivers changes under descendant URIs of the inbox; the matching
        // unregister is in onDestroy.
        getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX, true, smsObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Dropping the observer here keeps the content resolver from holding this activity after
        // it is destroyed.
        getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = null;
	}

    @Override
    public void onRightActionClick() {
        final String phoneNo = PublicUtil.getViewStr(findPwd_et_phone);
        final String verifyStr = PublicUtil.getViewStr(findPwd_et_inputVerify);
        // Checks run in order (empty phone, malformed phone, empty code), and only the first
        // failure is shown. The pattern allows an optional leading 0, then one of the listed
        // prefixes, then 8 digits; for example 13812345678 passes and 12812345678 fails.
        if (TextUtils.isEmpty(phoneNo)) {
            PublicUtil.showToast(FindPwdActivity.this,
                    R.string.toast_errPhoneEmpty2);
        }else if (!phoneNo.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            PublicUtil.showToast(FindPwdActivity.this,
                    R.string.findPwd_phone_err);
        } else if (TextUtils.isEmpty(verifyStr)) {
            PublicUtil.showToast(this, R.string.reg_inputVerify_hint);
        } else {
            loadDialog.setMsg(R.string.load_velify);
            loadDialog.show();
            request_checkVerifyCode = new CheckVerifyCodeRequest(
                    FindPwdActivity.this,
                    new Response.Listener<SollanorProto.SCCheckSMSVerifyCodeRet>() {

                        @Override
                        public void onResponse(int statusCode,
                                               SollanorProto.SCCheckSMSVerifyCodeRet response) {
                            // The dialog closes for every status, but a nonzero status gives no
                            // message and leaves the user on this screen.
                            loadDialog.cancel();
                            if (statusCode == 0) {
                                // The sid from the check is what lets the next screen reset the
                                // password for this phone.
                                String sid = response.getSid();
                                Intent intent = new Intent(FindPwdActivity.this, ResetPwdActivity.class);
                                intent.putExtra("phone", phoneNo);
                                intent.putExtra("sid", sid);
                                startActivity(intent);
                                // Finishing here means back from ResetPwdActivity does not return
                                // to the code entry.
                                finish();
                                PublicUtil.showToast(
                                        FindPwdActivity.this,
                                        R.string.toast_sucVelify);
                            }
                        }
                    });
            // The setters return the request, so both fields are set in one chain before queueing.
            request_checkVerifyCode.setMobileNo(phoneNo)
                    .setVerifyCode(verifyStr);
            SollaNorApplication.getRequestQueue()
                    .add(request_checkVerifyCode);
        }
    }

	@SuppressWarnings("deprecation")
	public void viewInit() {
		// Must exist before any listener below runs, since every response callback uses it.
		loadDialog = new LoadingDialog(this);
		findPwd_et_phone = (EditText) findViewById(R.id.findPwd_et_phone);
        findPwd_et_inputVerify = (EditText) findViewById(R.id.findPwd_et_inputVerify);
		findPwd_btn_getVerify = (Button) findViewById(R.id.findPwd_btn_getVerify);
		findPwd_et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String mobileNo = PublicUtil
						.getViewStr(findPwd_et_phone);
				// Partial input does nothing, so a request goes out only once the number is
				// complete. Each later matching edit sends a fresh check and replaces the stored
				// request.
				if (mobileNo.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
					request_checkMobileNo = new CheckMobileNoRequest(
							FindPwdActivity.this,
							new Response.Listener<SollanorProto.SCCheckMobileNoRet>() {

								@Override
								public void onResponse(int statusCode,
										SollanorProto.SCCheckMobileNoRet response) {
									// A nonzero status leaves the next action in whatever state it
									// already had.
									if (statusCode == 0) {
										// An unregistered number shows a toast and locks the next
										// action; a registered one unlocks it.
										if (!response.getIsRegisted()) {
											PublicUtil
													.showToast(
                                                            getApplicationContext(),
															R.string.toast_errNoMobileno);
                                            mTitleBar.enableRightAction(false);
										}else{
                                            mTitleBar.enableRightAction(true);
                                        }
									}
								}
							});
					request_checkMobileNo.setMobileNo(mobileNo);
					SollaNorApplication.getRequestQueue().add(
							request_checkMobileNo);
				}
			}
		});
		findPwd_btn_getVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findPwd_btn_getVerify:
			// Disabling first blocks repeat sends while a request is pending. Clickability comes
			// back on a malformed number, a failure status or an error callback.
			findPwd_btn_getVerify.setClickable(false);
			final String mobileNo = PublicUtil.getViewStr(findPwd_et_phone);
			if (!mobileNo.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
				PublicUtil.showToast(FindPwdActivity.this,
						R.string.findPwd_phone_err);
				findPwd_btn_getVerify.setClickable(true);
			} else {
                loadDialog.setMsg(R.string.sms_sending);
                loadDialog.show();
										request_getSMSVerifyCode = new GetSMSVerifyCodeRequest(
												getApplicationContext(),
												new Response.Listener<Object>() {

													@Override
													public void onResponse(int statusCode, Object object) {
                                                        // The null check keeps a late callback from failing
                                                        // on the dialog.
                                                        if(loadDialog != null) {
                                                            loadDialog.cancel();
                                                        }
														if (statusCode == 0) {
															PublicUtil
																	.showToast(
																			FindPwdActivity.this,
																			R.string.verify_sms_has_send);
															// On success the button is handed to a
															// default-length countdown, and this callback does
															// not make it clickable again itself.
															new CountDownThread(
                                                                    CountDownThread.DEFAULT_TIME,
                                                                    findPwd_btn_getVerify).start();
														} else {
															PublicUtil
																	.showToast(
																			FindPwdActivity.this,
																			R.string.verify_sms_send_fail);
															findPwd_btn_getVerify
																	.setClickable(true);
														}
													}
												},
												new Response.ErrorListener() {
													@Override
													public void onError(
															SollaNorError error) {
														if (loadDialog != null) {
															loadDialog.cancel();
														}
														findPwd_btn_getVerify
																.setClickable(true);
													}
												});
										// The number is read from the field again rather than
										// reusing mobileNo.
										request_getSMSVerifyCode
												.setMobileNo(PublicUtil
														.getViewStr(findPwd_et_phone));

										SollaNorApplication
												.getRequestQueue()
												.add(request_getSMSVerifyCode);
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling on stop keeps responses from driving navigation or toasts once the screen is
		// no longer visible.
		if (request_checkVerifyCode != null) {
			request_checkVerifyCode.cancel();
		}
		if (request_getSMSVerifyCode != null) {
			request_getSMSVerifyCode.cancel();
		}
		if (request_checkMobileNo != null) {
			request_checkMobileNo.cancel();
		}
	}
}
