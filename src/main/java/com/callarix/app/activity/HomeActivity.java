/*
 * Runs the main tabbed screen: five tabs are built from the icon and title arrays, each with an
 * empty placeholder view, and the shown fragment is looked up in android.R.id.tabcontent. onCreate
 * sends an entry broadcast, registers the logout receiver and EventBus, and queues startup
 * requests; the first onResume runs a version check that may open an update popup. onNewIntent and
 * a global layout listener share pendingTabSwitch: a tab switch sets it, and the next layout pass
 * calls onPostSent on the fragment then shown. User-notify events show a dot on the fifth tab, and
 * opening that tab hides the dot.
 */
package com.callarix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.account.AppConfig2;
import com.callarix.api.AbsApiListener;
import com.callarix.api.ApiClient;
import com.callarix.api.ApiRequests;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.fragment.DiscoverFragment;
import com.callarix.event.ReceiveUserNotifyEvent;
import com.callarix.manager.AppManager;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto.CSCheckUpdate;
import com.callarix.pb.SollanorProto.SCCheckUpdate;
import com.callarix.pb.SollanorProto.UpdateStat;
import com.callarix.pb.SollanorProto.VerUpdateInfo;
import com.callarix.util.AppInfo;

import de.greenrobot.event.EventBus;

/**
 * 主框架
 * 
 */
public class HomeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Matches tabTitles index for index: createTabIndicator reads both arrays with the same index,
	 * so the two arrays must stay the same length and order.
	 */
	private static final int[] tabIcons = {
		R.drawable.tab_recommend_btn,
		R.drawable.tab_discover_btn,
		R.drawable.tab_selfinfo_btn,
		R.drawable.tab_label_btn,
		R.drawable.tab_me_btn,
		};
	/**
	 * Titles also serve as tab tags, so tabs are switched and compared by these strings; index 0
	 * is the starting tab and index 4 is the tab that carries the notify dot.
	 */
	public static final String []tabTitles = {
		"推荐",
		"发现",
		"post",
		"标签",
		"我",
		};
	private LayoutInflater inflater;
	private View rootView;

	TabHost tabHost;
	RelativeLayout contentLayout;

	/**
	 * Kept so onStop can cancel the version check if it is still pending.
	 */
	private NetworkRequest checkUpdateRequest;
	String recommendTab = tabTitles[0];
	String initialTab = recommendTab;
	/**
	 * Set on the first onResume, so a later resume never checks again; if onStop cancels the
	 * pending check, it is not retried in this instance.
	 */
	private boolean updateChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 入口页面
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
		setContentView(rootView);
		sendBroadcast(new Intent("action.intent.ACTION_ENTER_HOME_ACTIVITY"));

		initTabs();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(logoutReceiver, new IntentFilter("intent.action.sollanor_logout"));
		ApiClient.sendRequest(this, 1);
		NetworkRequest getDownLoadApkURLRequest = ApiRequests.getDownloadApkUrl(this, null);
		NetworkManager.getInstance(this).add(getDownLoadApkURLRequest);

		// Delivers ReceiveUserNotifyEvent to onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SollaNorApplication app = (SollaNorApplication)this.getApplication();
		long current = System.currentTimeMillis();
		// A stored time of -1 turns the refresh off. Otherwise the threshold is 1,800,000 ms (30
		// minutes): a start 1,799,999 ms after the last request does nothing, while a start
		// 1,800,000 ms after it requests a location and resets the timestamp to now.
		if(app.mLastLoctionTime != -1 && ((current - app.mLastLoctionTime) >= 1000 * 60 * 30)){
			AppManager.getInstance(this).requestLocation();
			app.mLastLoctionTime = current;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!updateChecked) {
			checkUpdate();
			updateChecked = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		NetworkManager.getInstance(this).cancel(checkUpdateRequest);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "tab" extra holds a tab title, which is also the tab's tag.
		String tag = intent.getStringExtra("tab");
		if (!TextUtils.isEmpty(tag)) {
			// For the recommend tab, onPostSent is called on the fragment now in tabcontent, with
			// no switch. For any other tag, the flag is set before switching, so the layout pass
			// the switch causes calls onPostSent on the newly shown fragment.
			if(tag.equals(recommendTab)){
				DiscoverFragment fragment = (DiscoverFragment)this.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
				fragment.onPostSent(null);
			} else{
				pendingTabSwitch = true;
				tabHost.setCurrentTabByTag(tag);
			}
		}
	}

	boolean pendingTabSwitch = false;

	private void initTabs() {
		inflater = LayoutInflater.from(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id, rather than one owned by a TabActivity, needs setup() before
		// addTab.
		tabHost.setup();
		contentLayout = (RelativeLayout)findViewById(R.id.content);
		for(int index = 0;index < tabTitles.length; index++){
			// Each tab's tag is its title, and its content is the blank view from
			// BlankTabContentFactory.
			TabSpec spec = tabHost.newTabSpec(tabTitles[index]).setIndicator(createTabIndicator(index)).setContent(new BlankTabContentFactory(this));
			tabHost.addTab(spec);
		}

		// Fires on every global layout but acts only while pendingTabSwitch is set, and clears the
		// flag, so each request from onNewIntent leads to one onPostSent call.
		this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(pendingTabSwitch){
					DiscoverFragment fragment = (DiscoverFragment)HomeActivity.this.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
					fragment.onPostSent(null);
					pendingTabSwitch = false;
				}
			}
		});
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Opening the fifth tab hides its notify dot, which onEventMainThread shows.
				if (tabId.equals(HomeActivity.tabTitles[4])) {
					tabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.pointview).setVisibility(View.GONE);
				}
			}
		});
		// After the first addTab, index 0 is already current, and TabHost ignores a switch to the
		// current tab. Moving to index 2 and back makes index 0 current through a real tab change.
		tabHost.setCurrentTabByTag(tabTitles[2]);
		tabHost.setCurrentTabByTag(tabTitles[0]);
	}

	/**
	 * The tab widget provides only indicators. Each tab's own content is an ImageView with zero
	 * minimum size.
	 */
	static class BlankTabContentFactory implements TabContentFactory
	{
		private Context context;
		public BlankTabContentFactory(Context context)
		{
			this.context = context;
		}
		@Override
		public View createTabContent(String tag)
		{
			View view = new ImageView(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return view;
		}
	}

	private View createTabIndicator(int index){
		View view = inflater.inflate(R.layout.menu_tab_indicator, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
		imageView.setImageResource(tabIcons[index]);
		TextView textView = (TextView)view.findViewById(R.id.textview);
		textView.setText(tabTitles[index]);
		textView.setTextColor(getResources().getColor(R.color.color_selector_tab_textview));
		return view;
	}

	PopupWindow updatePopup;
	TextView updateTitleView; TextView updateMsgView;
	Button updateButton;
	Button cancelButton;
	View popupView;
	/**
	 * Builds the update popup for the server's VerUpdateInfo. The message and cancel label are set
	 * only for E_UP_Must and E_UP_Need; any other status keeps the layout's own text. In the
	 * E_UP_Must case, cancel finishes this activity; in the E_UP_Need case, it dismisses the
	 * popup. The update button only dismisses.
	 */
	private void initUpdatePopup(final VerUpdateInfo info){
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_update, null);
		updateTitleView = (TextView)popupView.findViewById(R.id.pop_bottom_title);
		updateMsgView = (TextView)popupView.findViewById(R.id.pop_bottom_msg);
		updateButton = (Button)popupView.findViewById(R.id.pop_bottom_btn1);
		cancelButton = (Button)popupView.findViewById(R.id.pop_bottom_btn2);

		updateTitleView.setText(R.string.update_pop_title);
		updateButton.setText(R.string.update_btn_up);
		if(info.getStat() == UpdateStat.E_UP_Must){
			updateMsgView.setText(R.string.update_pop_msg_must);
			cancelButton.setText(R.string.update_btn_exit);
		}else if(info.getStat() == UpdateStat.E_UP_Need){
			updateMsgView.setText(R.string.update_pop_msg_need);
			cancelButton.setText(R.string.update_btn_cancel);
		}

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePopup.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info.getStat() == UpdateStat.E_UP_Must){
					HomeActivity.this.finish();
				}else if(info.getStat() == UpdateStat.E_UP_Need){
					updatePopup.dismiss();
				}
			}
		});
		// The popup covers the whole window. showUpdatePopup uses popupView and updatePopup, so
		// initUpdatePopup has to run first.
		updatePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	final void showUpdatePopup(){
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		updatePopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 打开拍照or相册页面
	 */
	public void startPhotoOrLogin() {
		// Users who are not logged in get the login chooser instead of photo selection.
		if(!AppConfig2.isLoggedIn(this)){
			Intent intent = new Intent(this, OtherLoginActivity.class);
			startActivity(intent);
		} else{
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * On a logout broadcast, returns to the first tab unless it is already current.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 退出登录后回到推荐页
			if (!(tabHost.getCurrentTabTag().equals(tabTitles[0])))
				tabHost.setCurrentTabByTag(tabTitles[0]);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		progressDialog.showLoadingText(R.string.load_checkUpdate);
		// The request carries the installed version code. The popup opens only when the reply
		// includes VerUpdateInfo; otherwise nothing changes on screen.
		int versionNo = AppInfo.getInstance(this).getVersionCode();
		CSCheckUpdate.Builder checkUpdate = CSCheckUpdate
				.newBuilder();
		checkUpdate.setVersion(versionNo);
		CSCheckUpdate request = checkUpdate.build();
		checkUpdateRequest = ApiClient.checkUpdate(this, request, new AbsApiListener<SCCheckUpdate>() {
			@Override
			public void ok(SCCheckUpdate rsp) {
				if(rsp.hasVerUpdateInfo()) {
					VerUpdateInfo info = rsp.getVerUpdateInfo();
					initUpdatePopup(info);
					showUpdatePopup();
				}
			}
		});
		NetworkManager.getInstance(this).add(checkUpdateRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While logged in, back opens the launcher home screen, so this task goes to the
		// background instead of ending; when logged out, the activity finishes.
		if(AppConfig2.isLoggedIn(this)){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else {
			finish();
		}
	}

	public void onEventMainThread(final ReceiveUserNotifyEvent event){
		//set message point status
		if(!this.tabHost.getCurrentTabTag().equals(HomeActivity.tabTitles[4])){
			this.tabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.pointview).setVisibility(View.VISIBLE);
		}
	}

}
