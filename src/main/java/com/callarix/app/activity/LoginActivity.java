/*
 * Logs in with phone and password. onShare checks the two fields and sends a CSLoginMobile
 * request. A normal reply leaves via returnToHome, an empty reply goes to registration in
 * updateInfo mode, and an error only hides the loading dialog. The entry type taken from the
 * launching intent decides whether a successful login opens HomeActivity or just closes this
 * screen.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.api.AbsApiListener;
import com.callarix.api.ApiClient;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto.CSLoginMobile;
import com.callarix.pb.SollanorProto.SCLoginMobile;
import com.callarix.util.CommonUtils;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		ActivityCallbacks {
	EditText phoneInput;
	EditText passwordInput;
	Button findPwdButton;
	Button registButton;

	NetworkRequest loginRequest;
	/**
	 * Starts as "entry_splash", but initData replaces it with the intent's "entryType" extra.
	 */
	String entryType = "entry_splash";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		registerHomeReceiver();
		this.setActionBar(ActionBarStyle.LOGIN, R.drawable.back_icon,
				R.string.login_title, 0, R.string.action_finish);
	}

	@Override
	public void onShare() {
		String phone = CommonUtils.getText(phoneInput);
		String password = CommonUtils.getText(passwordInput);

		// Fields are checked in order, so with both empty only the phone toast appears and no
		// request is sent.
		if (phone.equals("")) {
			CommonUtils.showToast(this, R.string.toast_errPhoneEmpty2);
		} else if (password.equals("")) {
			CommonUtils.showToast(this, R.string.toast_errPwdEmpty);
		} else {
			progressDialog.showLoading();
			CSLoginMobile.Builder loginRequestBuilder = CSLoginMobile
					.newBuilder();
			loginRequestBuilder.setPhone(phone);
			loginRequestBuilder.setPassword(password);
			// Kept in a field so onStop can cancel a login still in flight.
			loginRequest = ApiClient.loginMobile(this,
					loginRequestBuilder.build(),
					new AbsApiListener<SCLoginMobile>() {
						@Override
						public void ok(SCLoginMobile rsp) {
							progressDialog.hideLoading();
							returnToHome();
						}

						@Override
						public void empty() {
							progressDialog.hideLoading();
							openRegister();
						}

						@Override
						public void error(int errCode, String errMsg,
								SCLoginMobile rsp) {
							progressDialog.hideLoading();
						}
					});
			NetworkManager.getInstance(this)
					.add(loginRequest);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		NetworkManager.getInstance(this).cancel(loginRequest);
	}

	@Override
	public void initData() {
		entryType = getIntent().getStringExtra("entryType");
	}

	@Override
	public void findViews() {
		phoneInput = (EditText) findViewById(R.id.login_et_inputPhone);
		passwordInput = (EditText) findViewById(R.id.login_et_inputPwd);
		findPwdButton = (Button) findViewById(R.id.login_btn_findPwd);
		registButton = (Button) findViewById(R.id.login_btn_regist);
	}

	@Override
	public void bindListeners() {
		findPwdButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
	}

	final void returnToHome() {
		// When the screen came from the splash screen, HomeActivity is started before finishing;
		// in every other case, finishing returns to the screen that opened this one.
		if (this.entryType
				.equals("entry_splash")) {
			// 如果是入口页面进入登录页面，登录成功需要进入首页
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 弹入首页
			startActivity(intent);
			// 关掉登录页面
			finish();
		}else {
			// 如果是其他页面跳转过来的或者首页登录过来则返回该页面即可
			finish();
		}
	}

	final void openRegister() {
		Intent intent = new Intent(LoginActivity.this,
				RegisterActivity.class);
		// Registration opens in updateInfo mode with entry type "entry_splash".
		intent.putExtra("DoType",
				RegisterActivity.DoType.updateInfo.name());
		intent.putExtra("entryType",
				"entry_splash");
		startActivity(intent);
		LoginActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.login_btn_regist:
			intent.setClass(this, RegisterActivity.class);
			// The register button opens RegisterActivity in regist mode.
			intent.putExtra("DoType",
					RegisterActivity.DoType.regist.name());
			intent.putExtra("entryType",
					"entry_splash");
			break;
		case R.id.login_btn_findPwd:
			intent.setClass(this, FindPwdActivity.class);
			// The phone number typed so far is passed along so the find-password screen can use
			// it.
			intent.putExtra("key_phone",
					CommonUtils.getText(phoneInput));
			break;
		default:
			break;
		}
		startActivity(intent); // 跳转页面
	}
}
