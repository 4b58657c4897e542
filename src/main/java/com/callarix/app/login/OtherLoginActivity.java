/*
 * Shows a screen whose return button closes it, while its register and login buttons each open
 * another activity with an entryType extra of "entry_other" and then close this one. Sina Weibo
 * sign-in goes through the share SDK: it shows the loading dialog, hands the SDK callbacks to a
 * SinaLoginHelper and starts authorization, and onStop later calls stop() on that helper.
 */
package com.callarix.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.login.helpers.SinaLoginHelper;
import com.callarix.util.LogUtil;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

public class OtherLoginActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = OtherLoginActivity.class.getSimpleName();
	ImageButton ologin_return;

	Button ologin_btn_login;
	Button ologin_btn_reg;

	/**
	 * Stays null until a Weibo authorization starts, and onStop checks for that null.
	 */
	private SinaLoginHelper sinaLoginHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherlogin);
		// Must follow setContentView, because findViewById searches the layout inflated there and
		// would return null before it.
		viewInit();

	}

	public void viewInit(){
		ologin_return = (ImageButton) findViewById(R.id.ologin_return);

		ologin_btn_login = (Button) findViewById(R.id.ologin_btn_login);
		ologin_btn_reg = (Button) findViewById(R.id.ologin_btn_reg);
		ologin_return.setOnClickListener(this);

		ologin_btn_login.setOnClickListener(this);
		ologin_btn_reg.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		// Any other view id falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.ologin_return:
			finish(); 
			break;
		case R.id.ologin_btn_reg: 
			doRegister();
			// Finishing right after starting the next screen takes this one off the back stack, so
			// pressing Back there does not return here.
			finish();
			break;
		case R.id.ologin_btn_login: 
			doPhoneLogin();
			finish();

			break;
		}
	}



	/**
	 * 进入注册流程步骤一
	 */
	private void doRegister(){
		Intent i = new Intent(OtherLoginActivity.this, RegActivity.class);
		// doPhoneLogin sets the same entryType value on its intent.
		i.putExtra("entryType", "entry_other");
		OtherLoginActivity.this.startActivity(i);
	}

	/**
	 * 手机号登陆，界面
	 */
	private void doPhoneLogin(){
		final Intent i = new Intent();
		i.setClass(OtherLoginActivity.this, LoginActivity.class);
		i.putExtra("entryType", "entry_other");
		OtherLoginActivity.this.startActivity(i);
	}

	/**
	 * 微博登陆
	 */
	private void
	doSinaWeiboLoginByShare() {
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		// When the platform is not found, the failure is only logged and no dialog appears.
		if (plat == null){
			LogUtil.e(TAG, "doSinaWeiboLoginByShare..getPlatform == null");
		} else{
			getLoadingDialog().setMsg("");
			getLoadingDialog().show();
			// The helper gets the same loading dialog that was just shown, and is registered as
			// the listener before authorize() starts the flow.
			sinaLoginHandler = new SinaLoginHelper(this, getLoadingDialog(), true);
			plat.setPlatformActionListener(sinaLoginHandler);
			plat.authorize();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sinaLoginHandler != null){
			// Runs on every stop once a helper exists; the field is never cleared, so later stops
			// call stop() again.
			sinaLoginHandler.stop();
		}
	}
}
