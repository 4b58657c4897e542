/*
 * Settings screen that shows the app version and the signed-in user's nickname. Its four rows open
 * a logout action sheet, the feedback page, an update check and the about page. The update check
 * sends the current version code as a CSCheckUpdate request, and CheckUpdateCallback handles the
 * answer; showUpdatePopup and then showPopup build and show a full-screen update prompt. logout
 * clears local login state, pending requests and the Sina Weibo account, broadcasts a logout
 * action and restarts at SplashActivity.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.widget.dialog.ActionSheetDialog;
import com.callarix.config.AppConfig2;
import com.callarix.model.UserInfo;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.util.AppVersionInfo;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformDb;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

/**
 * app设置界面
 */
public class SettingActivity extends BaseActivity implements OnClickListener, ActivityCallbacks{

	LinearLayout accountLayout, feedbackLayout, updateLayout, aboutLayout;

	TextView versionText, userText;

	View rootView, popView;

	PopupWindow popupWindow;
	
	ActionSheetDialog logoutDialog;
	
	Button popButton1, popButton2;
	
	TextView popTitle, popMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated by hand so rootView can later anchor the logout sheet and the
		// update popup. The content view and action bar are set before super.onCreate, and
		// initViews looks its views up in that content.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
		setContentView(rootView);
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.set_title, 0, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		accountLayout = (LinearLayout) findViewById(R.id.set_llyt_account);
		feedbackLayout = (LinearLayout) findViewById(R.id.set_llyt_feedback);
		updateLayout = (LinearLayout) findViewById(R.id.set_llyt_update);
		aboutLayout = (LinearLayout) findViewById(R.id.set_llyt_about);

		versionText = (TextView) findViewById(R.id.set_tv_version);
		versionText.setText(AppVersionInfo.getInstance(this).getVersionName());

		userText = (TextView) findViewById(R.id.set_tv_user);
		// Three outcomes: a positive stored user id with a cached UserInfo for the same id shows
		// its nickname. A positive id without such a match shows the default nickname, and an id
		// of zero or less shows the not-signed-in text.
		UserInfo userInfo = UserInfo.loadByUserId(AppConfig2.getUserId(this));
		if(AppConfig2.getUserId(this) > 0L){
			//已登录
			if(userInfo != null && userInfo.userId == AppConfig2.getUserId(this)){
				userText.setText(userInfo.nickname);
			} else {
				userText.setText(R.string.set_nickName_default);
			}
		} else {
			userText.setText(R.string.set_nickName_none);
		}
		
		// Created here and filled in bindListeners, so initViews has to run before bindListeners.
		logoutDialog = new ActionSheetDialog(this);
		logoutDialog.setTextColor(this.getResources().getColor(R.color.color_D0021B));
	}

	@Override
	public void bindListeners() {
		accountLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);

		logoutDialog.addItem(this.getString(R.string.set_logout), new LogoutItemListener(this));
		// The cancel item has no listener.
		logoutDialog.addItem(this.getString(R.string.cancel), (ActionSheetDialog.OnItemClickListener) null);
	}
	

	/**
	 * Only builds popView and popupWindow. showPopup must come after it, since it reads both
	 * fields, and button one hands the update info to UpdateConfirmListener.
	 */
	private void showUpdatePopup(final SollanorProto.VerUpdateInfo vui) {
		popView = LayoutInflater.from(this)
				.inflate(R.layout.pop_update, null);
		popTitle = (TextView) popView.findViewById(R.id.pop_bottom_title);
		popMessage = (TextView) popView.findViewById(R.id.pop_bottom_msg);
		popButton1 = (Button) popView.findViewById(R.id.pop_bottom_btn1);
		popButton2 = (Button) popView.findViewById(R.id.pop_bottom_btn2);
		
		popTitle.setText(R.string.update_pop_title2);
		popButton1.setText(R.string.update_pop_up2);
		popMessage.setText(R.string.update_pop_msg_need);
		popButton2.setText(R.string.update_pop_cancel2);		
		
		popButton1.setOnClickListener(new UpdateConfirmListener(this, vui));
		popButton2.setOnClickListener(new UpdateCancelListener(this));
		
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	final void showPopup() {
		// Makes the popup content focusable, also in touch mode, before it is shown at the
		// top-left of rootView. The popup was sized to match the parent in both directions.
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
	}

	// 检查版本更新
	private void checkUpdate() {
		progressDialog.show(R.string.load_checkUpdate); // 显示圆形进度提示框
		int currentCode = AppVersionInfo.getInstance(this).getVersionCode();
		SollanorProto.CSCheckUpdate.Builder oBuilder = SollanorProto.CSCheckUpdate.newBuilder();
		oBuilder.setVersionCode(currentCode);
		SollanorProto.CSCheckUpdate oCSCheckUpdate = oBuilder.build();

		// CheckUpdateCallback handles the reply; this method only builds and sends the request.
		NetworkRequest request = ApiClient.newRequest(this, oCSCheckUpdate, new CheckUpdateCallback(this));


		NetworkManager.getInstance(this).send(request);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves the two branches that open another screen, and each branch sets its
		// class.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.set_llyt_account:
			logoutDialog.show(rootView);
			break;

		case R.id.set_llyt_feedback:
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;

		case R.id.set_llyt_update:
			checkUpdate();
			break;
			
		case R.id.set_llyt_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}
	
 
	final void logout() {
		progressDialog.dismiss();
		// The steps run in this order: a request is sent, then stored login info is cleared and
		// pending requests are cancelled. Next the Weibo account is removed if the platform has a
		// database. Last, the logout broadcast goes out before SplashActivity starts and this
		// screen finishes.
		NetworkManager.getInstance(SettingActivity.this).send(ApiClient.newRequest(SettingActivity.this, null));

		AppConfig2.clearLoginInfo(SettingActivity.this);
		NetworkManager.getInstance(SettingActivity.this).cancelAll(); // 取消所有请求

		
		// 清除新浪的登录信息
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		PlatformDb db = weibo.getDb();
		if (null != db) {
			db.removeAccount();
		}
		
		//跳转到Splash页面
		Intent intent = new Intent(this, SplashActivity.class);
		
		//发送退出广播
		Intent logoutIntent = new Intent("intent.action.sollanor_logout");
		sendBroadcast(logoutIntent);
		
		//开启Splash页面, 并finish自己
		startActivity(intent);
		finish();
	}

	@Override
	public void onDialogAction() {
	}
}
