/*
 * Collects a new password twice and sends a password-reset request for the phone number and sid
 * taken from the launching intent. readExtras and findViews fill the fields that onShare later
 * reads. onShare validates the input locally, shows the progress dialog and queues the request
 * with NetworkManager, handing the reply to ResetPwdResultCallback.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.network.NetworkManager;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;

public class ResetPwdActivity extends BaseActivity implements ActivityCallbacks {

	EditText pwdEditText;
	EditText confirmPwdEditText;
	String phone;
	String sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_resetpwd);
		super.onCreate(savedInstanceState);
		this.setActionBar(ActionBarStyle.LOGIN, R.drawable.back_icon, R.string.resetPwd_tilte, 0, R.string.action_finish);

	}

	@Override
	public void onShare() {
		String pwd = CommonUtils.getInputText(pwdEditText);
		String pwd2 = CommonUtils.getInputText(confirmPwdEditText);

		// Accepts only 6 to 18 ASCII letters or digits, so "abc12" fails on length and "abc 123"
		// fails on the space. This check runs before the match check, so a short mismatched pair
		// shows only the format hint.
		String regPwd = "^[A-Za-z0-9]{6,18}$";
		if (!pwd.matches(regPwd)) {
			CommonUtils.showToast(this, R.string.reg_inputPwd_hint);
			return;
		}
		if (!pwd.equals(pwd2)) {
			CommonUtils.showToast(this, R.string.reg_inputPwd2_error);
			return;
		}
		// 开始发送重置密码请求
		this.progressDialog.setMessageRes(R.string.findPwd_load);
		this.progressDialog.showDialog();
		final SollanorProto.CSResetMobilePass.Builder b = SollanorProto.CSResetMobilePass.newBuilder();
		b.setPhone(phone);
		b.setSid(sid);
		b.setPassword(pwd);
		SollanorProto.CSResetMobilePass req = b.build();
		NetworkManager.getInstance(this).addRequest(ApiClient.resetMobilePass(this, req, new ResetPwdResultCallback(this)));

	}

	@Override
	public void readExtras() {
		phone = this.getIntent().getStringExtra("phone");
		sid = this.getIntent().getStringExtra("sid");
	}

	@Override
	public void findViews() {
		pwdEditText = (EditText) findViewById(R.id.findPwd_et_pwd);
		confirmPwdEditText = (EditText) findViewById(R.id.findPwd_et_pwd2);
	}

	@Override
	public void onAfterInit() {

	}

}
