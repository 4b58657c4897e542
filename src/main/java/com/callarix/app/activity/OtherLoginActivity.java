/*
 * Offers the choices for a user who is not logged in: go back, phone login, registration, or Sina
 * Weibo login. Weibo login authorizes through ShareSDK. Its listener turns each result into a
 * Message with what 1 (complete), 2 (error) or 3 (cancel) and posts it through UIHandler to this
 * activity. handleMessage then does the work: on success it sends the platform's stored token and
 * user id to the server. The server's reply decides between closing this screen and opening
 * registration prefilled with the Weibo profile map.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.callarix.R;
import com.callarix.api.AbsApiListener;
import com.callarix.api.ApiClient;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto.CSLoginSinaWeibo;
import com.callarix.pb.SollanorProto.SCLoginSinaWeibo;
import com.callarix.share.onekeyshare.OnekeyShare;
import com.callarix.util.CommonUtils;
import com.callarix.util.Logger;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.framework.utils.UIHandler;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

public class OtherLoginActivity extends BaseActivity implements Callback, OnClickListener,ActivityCallbacks, PlatformActionListener {

	protected static final String TAG8 = OtherLoginActivity.class
			.getSimpleName();
	ImageButton backButton;

	Button loginButton;
	Button registButton;
	Button sinaButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_otherlogin);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// do nothing
	}

	@Override
	public void findViews() {
		backButton = (ImageButton) this.findViewById(R.id.ologin_return);

		sinaButton = (Button)this.findViewById(R.id.ologin_btn_sina);
		loginButton = (Button) this.findViewById(R.id.ologin_btn_login);
		registButton = (Button) this.findViewById(R.id.ologin_btn_reg);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ologin_return:
			finish();
			break;
		case R.id.ologin_btn_sina:
			loginWithSinaWeibo();
			break;
		case R.id.ologin_btn_login:
			// The login and register buttons start the next screen, then finish this one, so it is
			// gone from the back stack.
			openLogin();
			finish();
			break;
		case R.id.ologin_btn_reg:
			openRegister();
			finish();
			break;
		default:
			break;
		}

	}

	private void openRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		// "entry_other" tells the next screen that it was opened from here, not from the splash
		// screen.
		intent.putExtra("entryType", "entry_other");
		intent.putExtra("DoType", RegisterActivity.DoType.regist.name());
		startActivity(intent);
	}
	
	private void openRegisterWithProfile(HashMap<String, Object> hashMap) {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("entryType", "entry_other");
		intent.putExtra("DoType", RegisterActivity.DoType.updateInfo.name());
		// The Weibo profile map returned by authorization goes to registration so the profile can
		// be prefilled.
		intent.putExtra("profileMap", hashMap);
		// SSO_LOGIN is added only when the Sina Weibo client is installed on the device.
		if(OnekeyShare.isSinaWeiboInstall(this)){
			intent.putExtra("SSO_LOGIN", true);
		}
		startActivity(intent);
	}

	private void openLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("entryType","entry_other");
		startActivity(intent);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Posts the same message codes that the listener set in loginWithSinaWeibo posts, with the
		// profile map as obj.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = action;
		msg.obj = res;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Exception t) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	private void loginWithSinaWeibo() {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (weibo == null) {
			Logger.log(TAG8, "doSinaWeiboLoginByShare..getPlatform == null");
		} else {
			weibo.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Exception t) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = action;
					msg.obj = platform;
					UIHandler.sendMessage(msg, OtherLoginActivity.this);
				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = action;
					msg.obj = res;
					UIHandler.sendMessage(msg, OtherLoginActivity.this);
				}

				@Override
				public void onCancel(Platform platform, int action) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = action;
					msg.obj = platform;
					UIHandler.sendMessage(msg, OtherLoginActivity.this);
				}
			});
			// After authorization starts, the loading dialog is shown with empty text; each
			// message case in handleMessage hides it again.
			weibo.authorize();
			progressDialog.setLoadingText("");
			progressDialog.showLoading();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// The profile map from onComplete, captured for use by the reply callbacks below.
			final HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
			CSLoginSinaWeibo.Builder builder = CSLoginSinaWeibo
					.newBuilder();
			// The token and user id come from the platform's stored credentials, not from the
			// profile map.
			builder.setToken(ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getToken());
			builder.setUserId(ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getUserId());
			CSLoginSinaWeibo request = builder.build();
			AbsApiListener<SCLoginSinaWeibo> listener = new AbsApiListener<SCLoginSinaWeibo>() {
				@Override
				public void ok(SCLoginSinaWeibo rsp) {
					progressDialog.hideLoading();
					// A server-side profile means login is done and this screen closes; without
					// one, or on an empty reply, registration opens with the Weibo profile.
					if(rsp.getHasProfile()){
						finish();
					}else{
						openRegisterWithProfile(data);
					}
				}

				@Override
				public void empty() {
					progressDialog.hideLoading();
					openRegisterWithProfile(data);
				}

				@Override
				public void error(int errCode, String errMsg,
						SCLoginSinaWeibo rsp) {
					progressDialog.hideLoading();
				}

			};
			NetworkRequest networkRequest = ApiClient.loginSinaWeibo(this, request, listener);
			NetworkManager.getInstance(this).add(networkRequest);
		} break;
		case 2:
			CommonUtils.showToastText(this, "授权失败");
			progressDialog.hideLoading();
			break;
		case 3:
			progressDialog.hideLoading();
			CommonUtils.showToastText(this, "取消授权");
			break;
		}
		// Every message counts as handled, including what values other than 1, 2 and 3.
		return true;
	}
}
