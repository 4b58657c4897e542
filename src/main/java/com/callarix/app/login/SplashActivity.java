/*
 * Shows the intro pager with its page indicator, plus entry points to browse without logging in,
 * register, log in by phone, or log in with WeChat. Swiping left on the last page enters the home
 * screen directly. A broadcast receiver closes this screen when another screen signals entry to
 * home, and a network error event cancels the loading dialog. The lifecycle callbacks forward to
 * the statistics, push and tracking services.
 */
package com.callarix.app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.AppInitUtil;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.helpers.OneKeyLoginHelper;
import com.callarix.app.login.helpers.SinaLoginHelper;
import com.callarix.app.login.helpers.WechatLoginHelper;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.config.Profile;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.report.ReportStatTool;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;
import com.sollanor.sharesdk.wechat.friends.Wechat;
import com.zxinsight.TrackAgent;

import de.greenrobot.event.EventBus;

public class SplashActivity extends FragmentActivity implements View.OnClickListener {
	public LoadingDialog loadDialog;
	public static final String TAG = SplashActivity.class.getSimpleName();
	private SplashFragment.SplashFragmentAdapter mAdapter;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private TextView mDirectAccessTxt;

	private EnterHomeReceiver receiver;
	private GestureDetector mDector;
	/**
	 * Each new touch clears mEnterHandled, so one drag enters home at most once. A positive
	 * distanceX means the finger moved left, which is a swipe past the last page.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		private boolean mEnterHandled;

		public boolean onDown(MotionEvent e) {
			mEnterHandled = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mPager.getCurrentItem() == mAdapter.getCount() - 1) {
				if (distanceX > 0 && !mEnterHandled) {
					mEnterHandled = true;
					doDirectAccess();
					overridePendingTransition(R.anim.activity_enter_push_fromright,
		    				R.anim.activity_exit_push_fromright);
					// 自定义事件-进入引导直接浏览
					ReportStatTool.getInstance(getApplicationContext())
							.addReportStat(3);
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	};
	private SinaLoginHelper sinaLoginHandler;//新浪微博登录辅助类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App-wide setup runs before any of the reporting or profile calls that follow.
		AppInitUtil.appInit((SollaNorApplication) getApplication());

		ReportStatTool.getInstance(getApplicationContext()).addReportStat(22);// 自定义事件-统计每天新用户
		Profile.setCurrentTime(SollaNorApplication.App, System.currentTimeMillis());

		// Registered before the content is set up and unregistered in onDestroy. It lets the
		// registration flow close this screen.
		regisiterEnterHomeReceiver();

		loadDialog = new LoadingDialog(this);

		this.setContentView(R.layout.activity_splash);
		mDector = new GestureDetector(this, gestureListener);

		mAdapter = new SplashFragment.SplashFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Keeps two pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector only watches the touch. Returning false lets the ViewPager still
				// handle the event and turn pages.
				mDector.onTouchEvent(event);
				return false;
			}
		});
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mDirectAccessTxt = (TextView) findViewById(R.id.direct_access);
		mDirectAccessTxt.setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.phone_login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);

		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		System.gc();
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 网络超时或异常
	 * 
	 * @param event
	 */
	public void onEventMainThread(NetworkErrorEvent event) {
		// Closes the dialog shown by the login flows. The toast is skipped while the app is in the
		// background.
		loadDialog.cancel();
		if (!PublicUtil.isBackground(this))
			PublicUtil.showToast(this, R.string.net_err);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.direct_access:
			doDirectAccess();

			// 自定义事件-进入引导直接浏览
			ReportStatTool.getInstance(this).addReportStat(3);
			break;
		case R.id.register:
			doRegister();
			break;
		case R.id.phone_login:
			doPhoneLogin();
			break;
		case R.id.weixin_login:
			doWeChatOneKeyLogin();
			break;
		default:
			break;
		}

	}

	private void doRegister() {

		// SelectLabelsActivity compares its entryType against this same value to decide whether to
		// open the home screen itself.
		Intent i = new Intent(this, RegActivity.class);
		i.putExtra("entryType", "entry_splash");
		startActivity(i);
	}

	private void doDirectAccess() {
		// This screen is not finished here. It only closes through the broadcast receiver or by
		// normal navigation.
		Intent i = new Intent();
		i.setClass(this, HomeActivity.class);
		startActivity(i);
	}

	/**
	 * 通过手机号登录
	 */
	private void doPhoneLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("entryType", "entry_splash");
		startActivity(i);
	}

	/**
	 * 通过sharesdk登录,辅助把token返回,然后用后台接口完成登录
	 */
	private void doSinaWeiboLoginByShare() {
		// With no platform the method only logs and returns, so the dialog is never shown.
		// Otherwise the login helper is given the dialog along with the authorization result.
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (plat == null) {
			LogUtil.e(TAG, "doSinaWeiboLoginByShare..getPlatform == null");
			return;
		} else {
			loadDialog.setMsg("");
			loadDialog.show();
			plat.setPlatformActionListener(new SinaLoginHelper(this, loadDialog,
					false));
			plat.authorize();// 获取授权
		}

	}

	/**
	 * 微信一键登录
	 */
	private void doWeChatOneKeyLogin() {

		// Stops with a toast when the WeChat client is missing, before any dialog is shown.
		if (!OneKeyLoginHelper.isWXInstalled(getApplicationContext())) {
			// 微信未安装
			PublicUtil.showToast(this, R.string.wechat_client_inavailable);
			return;
		} else {
			Platform plat = ShareSDK.getPlatform(Wechat.NAME);
			if (plat == null) {
				LogUtil.e(TAG, "doWeChatOneKeyLogin..getPlatform == null");
				return;
			} else {
				loadDialog.setMsg("");
				loadDialog.show();
				// The user lookup reports to WechatLoginHelper, which also receives the dialog.
				plat.setPlatformActionListener(new WechatLoginHelper(this,
						loadDialog, false));
				plat.showUser(null);
			}
		}
	}

	@Override
	protected void onStop() {
		StatService.onStop(this);
		super.onStop();

		if (sinaLoginHandler != null)
			sinaLoginHandler.stop();
	}

	public void regisiterEnterHomeReceiver() {
		receiver = new EnterHomeReceiver();
		IntentFilter filter = new IntentFilter("action.intent.ACTION_ENTER_HOME_ACTIVITY");
		registerReceiver(receiver, filter);
	}

	class EnterHomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again here, and isFinishing prevents finishing twice.
			if ("action.intent.ACTION_ENTER_HOME_ACTIVITY".equals(action)) {
				if (!SplashActivity.this.isFinishing())
					finish();
			}
		}
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
		XGPushManager.onActivityStarted(this);
		TrackAgent.currentEvent().onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
		XGPushManager.onActivityStoped(this);
		TrackAgent.currentEvent().onPause(this);
	}

}
