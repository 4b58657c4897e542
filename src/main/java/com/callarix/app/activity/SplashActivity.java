/*
 * Entry screen with a three-page image pager, a circle indicator, and buttons for Sina Weibo
 * login, phone login, registration and going straight to HomeActivity. Weibo login authorizes
 * through ShareSDK. The PlatformActionListener callbacks turn each outcome into a Message posted
 * through UIHandler. handleMessage then either sends the platform's stored token and user id as a
 * CSLoginSinaWeibo request or closes the loading dialog. The request is kept in a field so onStop
 * can cancel it, and a receiver registered in onCreate finishes the screen when the enter-home
 * broadcast arrives.
 */
package com.callarix.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.widget.LoadingDialog;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.share.onekeyshare.OnekeyShare;
import com.callarix.util.CommonUtils;
import com.callarix.util.Logger;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.framework.utils.UIHandler;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

/**
 * APP的入口界面
 * 
 */
public class SplashActivity extends FragmentActivity implements Callback,
		OnClickListener, PlatformActionListener {
	
	public static final String TAG = SplashActivity.class.getSimpleName();
	
	public LoadingDialog loadingDialog; 
	
	private SplashPagerAdapter pagerAdapter;
	
	private ViewPager viewPager;
	
	private PageIndicator indicator;

	private EnterHomeReceiver enterHomeReceiver;
	
	// 网络请求
	 NetworkRequest request;
	
	private TextView directAccessView;
	
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApiClient.reportEvent(this, 22);
		// Registered before any view is built, and unregistered in onDestroy.
		registerEnterHomeReceiver();
		
		loadingDialog = new LoadingDialog(this);
		
		setContentView(R.layout.activity_splash);
		
        pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		
		directAccessView = (TextView) findViewById(R.id.direct_access);
		directAccessView.setOnClickListener(this);
		
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.phone_login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// registerEnterHomeReceiver sets this field in onCreate, and the check skips unregistering
		// when it was never set.
		if (enterHomeReceiver != null) {
			unregisterReceiver(enterHomeReceiver);
		}
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.weixin_login: // 新浪微博登录
			loginWithSinaWeibo();
			break;
		case R.id.phone_login: // 手机登录
			startPhoneLogin();
			break;
		case R.id.register: // 手机注册
			startRegister();
			break;
		case R.id.direct_access: // 直接访问
			// Opens HomeActivity and then reports the event; this screen is not finished here.
			enterHome();
			ApiClient.reportEvent(SplashActivity.this, 3);
			break;
		}
	}

	/** 跳转手机注册页面 */
	private void startRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("entryType", "entry_splash");
		intent.putExtra("DoType", RegisterActivity.DoType.regist.name());
		startActivity(intent);
	}
	/** 跳转完善信息页面 */
	final void startProfileUpdate(HashMap<String, Object> profileMap) {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("entryType", "entry_splash");
		intent.putExtra("DoType", RegisterActivity.DoType.updateInfo.name());
		intent.putExtra("profileMap", profileMap);
		// 判断是否支持SSO登陆
		if(OnekeyShare.isSinaWeiboInstall(this)) intent.putExtra("SSO_LOGIN", true);
		startActivity(intent);
	}
	
	/** 跳转进入首页 */ 
	final void enterHome() {
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 用户通过支持手机号登录
	 */
	private void startPhoneLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("entryType", "entry_splash");
		startActivity(intent);
	}

	/**
	 * 用户通过支持新浪微博拉起认证界面输入账号密码登陆
	 */
	private void loginWithSinaWeibo() {

		// With no Weibo platform the method logs and returns before the loading dialog is shown.
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (platform == null) {
			Logger.e(TAG, "doSinaWeiboLoginByShare..getPlatform == null");
			return;
		}

		// The listener is set before authorize so no outcome is missed. The loading dialog is
		// shown right after authorize is called and is dismissed in handleMessage on failure or
		// cancel.
		platform.setPlatformActionListener(new SinaWeiboAuthListener(this));
		platform.authorize();

		loadingDialog.show("");
		loadingDialog.show();
	}

	@Override
	public void onComplete(Platform plat, int tt, HashMap<String, Object> hm) {
		// Each of the three callbacks packs its outcome the same way. what is 1 for success, 2 for
		// failure and 3 for cancel; arg1 carries the action code, and obj carries the profile map
		// or the platform. handleMessage reads them back.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = tt;
		msg.obj = hm;
		UIHandler.sendMessage(msg, this);
	}
 

	@Override
	public void onError(Platform plat, int tt, Exception arg2) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = tt;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int tt) {
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = tt;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 授权取得信息
			// Case 1 ignores msg.arg1 and reads the token and user id from the Weibo platform's
			// database, not from the message. The profile map goes on to SinaWeiboLoginCallback.
			@SuppressWarnings("unchecked")
			final HashMap<String, Object> profileMap = (HashMap<String, Object>) msg.obj;

			SollanorProto.CSLoginSinaWeibo.Builder builder = SollanorProto.CSLoginSinaWeibo.newBuilder();
			builder.setToken(ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getToken());
			builder.setUserId(ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getUserId());
			SollanorProto.CSLoginSinaWeibo login = builder.build();
			// Stored in the field so onStop can cancel it if the user leaves first.
			request = ApiClient.newRequest(this, login, new SinaWeiboLoginCallback(this, profileMap));
			
			NetworkManager.getInstance(this).send(request);
			break;
		case 2: // 授权失败
			CommonUtils.showToast(this, "新浪微博授权登陆失败");
			loadingDialog.dismiss();
			break;
		case 3: // 授权取消
			loadingDialog.dismiss();
			break;
		default:
			break;
		}
		// Every message is reported as handled, including unknown codes.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 取消登录请求， 
		NetworkManager.getInstance(this).cancel(request);
		
	}
	
	public void registerEnterHomeReceiver() {
		enterHomeReceiver = new EnterHomeReceiver();
		IntentFilter filter = new IntentFilter("action.intent.ACTION_ENTER_HOME_ACTIVITY");
		registerReceiver(enterHomeReceiver, filter);
	}
	
	class EnterHomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only for the matching action, and only if the screen is not already
			// finishing.
			if ("action.intent.ACTION_ENTER_HOME_ACTIVITY".equals(intent.getAction()) && false == SplashActivity.this.isFinishing()) {
				finish();
			}
		}

	}

	
	public final static class SplashPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
		protected static final int[] IMAGE_RES_IDS = new int[] { 
				R.drawable.login_1,
				R.drawable.login_2,
				R.drawable.login_3,
			};


		public SplashPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override 
		public Fragment getItem(int position) {
			// The modulo keeps any non-negative position inside the three images; for example,
			// position 4 maps to index 1. With getCount at 3 the pager itself only asks for 0 to
			// 2.
			return ImageFragment.newInstance(IMAGE_RES_IDS[position % IMAGE_RES_IDS.length]);
		}

		@Override
		public int getCount() {
			return IMAGE_RES_IDS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getIconResId(int index) {
			// Same wrap-around as getItem.
			return IMAGE_RES_IDS[index % IMAGE_RES_IDS.length];
		}

	}
	
	@SuppressLint("ValidFragment")
	public final static class ImageFragment extends Fragment {

		private int imageResId;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Reads the id put in by newInstance, so the fragment has to be created through
			// newInstance. Without arguments, getArguments returns null.
			imageResId = getArguments().getInt("img_id");
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// The image fills its centered LinearLayout and is cropped to cover it.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			linearLayout.setGravity(Gravity.CENTER);
			
			linearLayout.addView(imageView);
			
			imageView.setImageResource(imageResId);
 
			return linearLayout;
		}
		
		public static Fragment newInstance(int imageId) {
			Fragment fragment = new ImageFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("img_id", imageId);
			fragment.setArguments(bundle);
			return fragment;
		}

	}
 

}
