/*
 * Hosts the app's main screen: a five-slot bottom tab bar whose four named tabs swap fragments in
 * and out of the tab content area, plus a post button centred at the bottom for the empty-named
 * middle slot. Lifecycle callbacks add side work: a throttled location check that can offer a city
 * switch, a one-time update check per instance that can show a full-screen update popup, and a
 * location-permission prompt. Incoming intents, EventBus events and a logout broadcast can switch
 * tabs, mark the ME tab with a dot, update giftVal or close the activity. mCurTag and mPreTag
 * track the selected and previous named tabs for the tab listener, saved state and the login
 * redirect.
 */
package com.callarix.app.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.AppEnterForegroundListener;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.login.SplashActivity;
import com.callarix.app.main.fragment.HomePageFragment;
import com.callarix.app.post.DraftsBox;
import com.callarix.app.post.EditFoodCommentActivity;
import com.callarix.app.post.SelectPhotoActivity;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.app.restaurant.fragment.ResttListTabFragment;
import com.callarix.app.user.fragment.UserCenterFragment;
import com.callarix.app.welfare.WelfareFragment;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.config.Constants;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.event.LocationPermissionErrorEvent;
import com.callarix.event.ReceiveUserNotifyEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.event.RegBroadcastEvent;
import com.callarix.map.MyBaiduMap;
import com.callarix.map.MyLocation;
import com.callarix.model.City;
import com.callarix.model.PostArticle;
import com.callarix.model.Version;
import com.callarix.net.request.CheckUpdateRequest;
import com.callarix.net.request.user.LoginTokenRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.util.AreaUtils;
import com.callarix.util.DeviceUtil;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, AppEnterForegroundListener {
	protected static final String TAG = "HomeActivity";

	private TabHost mTabHost;

	private LayoutInflater mInflater;

	private RelativeLayout mContentLayout;

	/**
	 * Tag of the last selected named tab; the tab listener updates it, and saved state stores and
	 * restores it. It never holds the empty middle tag, because the listener ignores that tab.
	 */
	private String mCurTag = null;

	/**
	 * Tag to fall back to when the ME tab is refused for a logged-out user; starts as null, like
	 * mCurTag.
	 */
	private String mPreTag = mCurTag;

    public static final String TAB = "tab";

	public static final String CUR_TAB = "cur_tab";

	public static final String PRE_TAB = "pre_tab";

	public static final String ACTION_LOGOUT = "intent.action.sollanor_logout";

	public static final String HOME_PAGE = "首页";

	public static final String RESTT = "餐厅";

	public static final String WELFARE = "商城";

	public static final String ME = "我";

	/**
	 * Order fixes tab indices: index 2 is the empty-named post slot and index 4 is ME, which the
	 * listener and the notify event look up by position. TAB_IMGS must have the same length and
	 * order, because getTabView indexes both arrays with the same i.
	 */
	public static final String[] TAB_NAMES = {HOME_PAGE, RESTT, "", WELFARE, ME};
	
	private static final int[] TAB_IMGS = {R.drawable.tab_home_page_btn, R.drawable.tab_label_btn, R.drawable.tab_selfinfo_btn, R.drawable.tab_welfare_btn, R.drawable.tab_me_btn};

	private PopupWindow popupWindow;

	private View pop_view;

	private TextView pop_bottom_title;

	private TextView pop_bottom_msg;

	private Button pop_bottom_btn1;

	private Button pop_bottom_btn2;

	/**
	 * Limits the update check to one run per activity instance; onResume sets it after the first
	 * request.
	 */
	private boolean isChecked = false;

	private ImageView postGuideView;

	private CheckUpdateRequest mCheckUpdateRequest;

	private View mainView;

	private BroadcastReceiver receiver;

	/**
	 * Set by onNewIntent when HOME_PAGE must be shown before its fragment is current; the tab
	 * listener clears it once it has applied switchNewestFragment to a reused fragment.
	 */
	private boolean switchNewestFragment = false;

    /**
     * 1 * 1000 * 1800 = 1,800,000 ms, so checkLocation queries the location at most once every 30
     * minutes.
     */
    public static final long LOCATION_INTERVAL = 1 * 1000 * 1800;    // 1分钟*30 = 半小时检测一次

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotNeedToast = true;
		registerEnterForegroundListener(this);
		mainView = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
		setContentView(mainView);
		sendBroadcast(new Intent("action.intent.ACTION_ENTER_HOME_ACTIVITY"));
		initView();
		postGuideView = (ImageView) findViewById(R.id.post_guide);
		postGuideView.setOnClickListener(this);
		// The receiver closes this activity whenever an ACTION_LOGOUT broadcast arrives; it stays
		// registered until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(TextUtils.equals(intent.getAction(), ACTION_LOGOUT)){
					finish();
				}
			}
		};
		registerReceiver(receiver, filter);
		ReportStatTool.getInstance(this).addReportStat(1);
		// A launch intent without the giftVal extra leaves it at 0.
		giftVal = getIntent().getIntExtra("giftVal", 0);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only the tag; onRestoreInstanceState re-selects that tab, and the tab listener
		// then rebuilds the fragment state around it.
		outState.putString(CUR_TAB, mCurTag);
        super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // 还原状态
        if (savedState != null) {
        	mCurTag = savedState.getString(CUR_TAB);
        	// mCurTag is written before the call, but the listener sets it again for the same tab,
        	// so both agree afterwards.
        	mTabHost.setCurrentTabByTag(mCurTag);
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Runs on every start, but checkLocation returns at once unless LOCATION_INTERVAL has
        // passed since the last stored location time.
        checkLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the first-install guide is showing, the update check is put off; it runs on the
		// first resume after the guide has been dismissed through onClick.
		if (Version.isFirstInstalled()) {
			postGuideView.setVisibility(View.VISIBLE);
		} else if(!isChecked) {
			updateApp();
			isChecked = true;
		}
			// Checked on every resume, so the dialog shows again until either of its buttons
			// clears the flag.
			if(GPSUtil.isLocationPermissionError()){
				showLocationPermissionErrorDialog();
			}
	}

    @Override
    protected void onStop() {
        super.onStop();
        if(mCheckUpdateRequest != null){
        	// Cancelling on stop keeps a late response from opening the update popup while the
        	// activity is not visible.
        	mCheckUpdateRequest.cancel();
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A non-null "action" extra takes precedence over any tab or gift extras; only the
		// token-expired value is handled, and other values are ignored.
		String action = intent.getStringExtra("action");
		if(action != null){
			if(action.equals("action.intent.ACTION_TOKEN_EXPIRED")){
				// Splash and the toast are shown only while the app is in the foreground; in both
				// cases this activity finishes.
				if(!PublicUtil.isBackground(getApplicationContext())){
					Intent i = new Intent(getApplicationContext(), SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					PublicUtil.showToast(getApplicationContext(), getString(R.string.error_token_invalid));
				}
				finish();
			}
		}else{
		    giftVal = intent.getIntExtra("giftVal", 0);
            // Tab switching happens only when giftVal is 0, so an intent with a non-zero gift
            // value just stores that value.
            if(giftVal == 0){
				String tab_name = intent.getStringExtra(TAB);
				if (!TextUtils.isEmpty(tab_name)) {
				    if(tab_name.equals(HOME_PAGE)){
	                    // When HOME_PAGE is already the fragment in the tab content, it is told to
	                    // switch directly, with no tab change.
	                    Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	                    if(f instanceof HomePageFragment){
	                        ((HomePageFragment) f).switchNewestFragment();
	                    }else{
	                    	// The flag covers a HOME_PAGE fragment that is reused and attached by
	                    	// the listener. The delayed runnable covers a fragment the listener
	                    	// has just added, which is only findable by id after the transaction
	                    	// has run.
	                    	switchNewestFragment = true;
                            mTabHost.setCurrentTabByTag(tab_name);
                            mTabHost.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                                    if(f instanceof HomePageFragment){
                                        ((HomePageFragment) f).switchNewestFragment();
                                    }
                                }
                            }, 100);
	                    }
	                }else if(tab_name.equals(RESTT)){
                        mTabHost.setCurrentTabByTag(tab_name);
	                }
				}
            }
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mContentLayout = (RelativeLayout) findViewById(R.id.content);
		// Each tab gets a DummyTabFactory view; the real screens are fragments the listener places
		// in android.R.id.tabcontent.
		for (int i = 0; i < TAB_NAMES.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAB_NAMES[i])
					.setIndicator(getTabView(i))
					.setContent(new DummyTabFactory(this));
			mTabHost.addTab(tabSpec);
		}

		ViewTreeObserver VTO = getWindow().getDecorView().getViewTreeObserver();
		// The post button is added only once, after the first global layout; the listener
		// unregisters itself first, through the method name each API level provides.
		VTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi") 
			@Override
			public void onGlobalLayout() {
				if(Build.VERSION.SDK_INT >= 16){
					getWindow().getDecorView().getViewTreeObserver() .removeOnGlobalLayoutListener(this);
				}else{
					getWindow().getDecorView().getViewTreeObserver() .removeGlobalOnLayoutListener(this);	
				}
				// 布局完成后在底部中间添加发布按钮
				ImageView post_tab = new ImageView(HomeActivity.this.getApplicationContext());
				post_tab.setImageResource(R.drawable.ico_post);
				post_tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				post_tab.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postActivity();
					}
				});
				// A freshly created ImageView has no layout params yet, so this builds
				// WRAP_CONTENT by 48dp params, centred horizontally at the bottom of
				// mContentLayout.
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) post_tab.getLayoutParams();
				
				if(rlp == null){
					rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PublicUtil.dip2px(HomeActivity.this, 48));
				}
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				post_tab.setLayoutParams(rlp);
				mContentLayout.addView(post_tab);
			}
		});

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// The empty-named middle tab has no fragment; selecting it leaves mCurTag, mPreTag
				// and the visible fragment as they were.
				if (tabId.equals(TAB_NAMES[2])) {

				} else {
					mPreTag = mCurTag;
					mCurTag = tabId;
					ImageView curImg = (ImageView) mTabHost.getCurrentTabView().findViewById(R.id.imageview);
					startTabZoomoutAnim(curImg);
					// A logged-out user who taps ME is sent back to mPreTag, which runs this
					// listener again for the old tab, and is then shown the login screen. For
					// example, going from RESTT to ME sets mPreTag to RESTT and mCurTag to ME,
					// then re-selecting RESTT makes mPreTag ME and mCurTag RESTT again.
					if (mTabHost.getCurrentTabTag().equals(TAB_NAMES[4]) && !Profile.isLogin(HomeActivity.this)) {
                        curImg.setSelected(false);
						mTabHost.setCurrentTabByTag(mPreTag);
						startActivity(new Intent(HomeActivity.this, OtherLoginActivity.class));
					} else {
						ImageView newImg = (ImageView) mTabHost.getCurrentTabView().findViewById(R.id.pointview);
						// Selecting a tab hides its dot, which
						// onEventMainThread(ReceiveUserNotifyEvent) shows on ME.
						newImg.setVisibility(View.INVISIBLE);
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	                    // Fragments are looked up by tab tag so each tab reuses its own instance
	                    // after it has been detached; any tag other than the three named ones gets
	                    // a UserCenterFragment.
	                    Fragment frag = getSupportFragmentManager().findFragmentByTag(tabId);
		                Fragment oldF = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		                Class<?> clazz = null;
		                if(frag == null){
		                    if(TextUtils.equals(HOME_PAGE, tabId)){
	                            frag = new HomePageFragment();
	                        }else if(TextUtils.equals(WELFARE, tabId)){
                                frag = new WelfareFragment();
                            }else if(TextUtils.equals(RESTT, tabId)){
                                frag = new ResttListTabFragment();
                            }else{
                                frag = new UserCenterFragment();
                            }
		                    if(oldF != null){
		                        clazz = oldF.getClass();
		                    }
		                    // If the fragment already in the tab content has the same class as the
		                    // target, the transaction is dropped without a commit, so re-selecting
		                    // the current tab changes nothing.
		                    if(clazz != null && clazz == frag.getClass()){
		                        return;
		                    }
		                    if(oldF != null){
		                        ft.detach(oldF);
		                    }
	                        ft.add(android.R.id.tabcontent, frag, tabId);
		                }else{
                            if(oldF != null){
                                clazz = oldF.getClass();
                            }
                            if(clazz != null && clazz == frag.getClass()){
                                return;
                            }
                            if(oldF != null){
                                ft.detach(oldF);
                            }
                            // This branch handles a reused HOME_PAGE fragment that onNewIntent
                            // asked to switch; the flag is cleared here after use.
                            if(TextUtils.equals(HOME_PAGE, tabId) && switchNewestFragment){
                            	((HomePageFragment)frag).switchNewestFragment();
                            	switchNewestFragment = false;
                            }
	                        ft.attach(frag);
		                }
			            // commitAllowingStateLoss does not throw when a tab change lands after the
			            // state has been saved, for example from onRestoreInstanceState.
			            ft.commitAllowingStateLoss();
					}
				}
			}
		});

		// The first addTab already made index 0 current, and TabHost ignores a request for the
		// current tab, so choosing the middle tab and then HOME_PAGE makes the listener fire and
		// build the first fragment.
		mTabHost.setCurrentTabByTag(TAB_NAMES[2]);
        mTabHost.setCurrentTabByTag(TAB_NAMES[0]);
	}

	private void startTabZoomoutAnim(View view) {
		AnimatorSet animSet = new AnimatorSet();
		// Both axes shrink to 0.6 and return to 1.0 together within 300 ms, so the icon pulses
		// once.
		animSet.setDuration(300);
		animSet.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator scaleXanim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.6f, 1.0f);
		scaleXanim.setDuration(300);
		scaleXanim.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator scaleYanim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.6f, 1.0f);
		scaleYanim.setDuration(300);
		scaleYanim.setInterpolator(new AccelerateInterpolator());
		animSet.play(scaleXanim).with(scaleYanim);
		animSet.start();
	}

	private View getTabView(int i) {
		// Builds the indicator for tab i from TAB_IMGS[i] and TAB_NAMES[i]; the middle tab gets an
		// empty label.
		View view = mInflater.inflate(R.layout.menu_tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(TAB_IMGS[i]);
		TextView text = (TextView) view.findViewById(R.id.textview);
		text.setText(TAB_NAMES[i]);
		return view;
	}

	/**
	 * Written from the launch intent, from onNewIntent and from RegBroadcastEvent; onNewIntent
	 * switches tabs only when it is 0.
	 */
	public int giftVal;

	private void initPopWindow(final SollanorProto.VerUpdateInfo updateInfo) {
		pop_view = LayoutInflater.from(this).inflate(R.layout.pop_update, null);
		pop_bottom_title = (TextView) pop_view
				.findViewById(R.id.pop_bottom_title);
		pop_bottom_msg = (TextView) pop_view.findViewById(R.id.pop_bottom_msg);
		pop_bottom_btn1 = (Button) pop_view.findViewById(R.id.pop_bottom_btn1);
		pop_bottom_btn2 = (Button) pop_view.findViewById(R.id.pop_bottom_btn2);
		pop_bottom_title.setText(R.string.update_pop_title);
		pop_bottom_btn1.setText(R.string.update_btn_up);

		// The second button's text depends on the status: E_UP_Must shows exit and E_UP_Need shows
		// cancel. Any other status leaves the message and second button text from the layout.
		if (updateInfo.getStat() == SollanorProto.UPDATESTAT.E_UP_Must) {
			pop_bottom_msg.setText(R.string.update_pop_msg_must);
			pop_bottom_btn2.setText(R.string.update_btn_exit);
		} else if (updateInfo.getStat() == SollanorProto.UPDATESTAT.E_UP_Need) {
			pop_bottom_msg.setText(R.string.update_pop_msg_need);
			pop_bottom_btn2.setText(R.string.update_btn_cancel);
		}

		pop_bottom_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PublicUtil.showToast(HomeActivity.this,
						R.string.toast_updateSuccess2);
				String url_down = updateInfo.getDownloadUrl();
				DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(PublicUtil.convertUrl(url_down));
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setTitle(getString(R.string.update_notification_title));
				try {
					// The id returned by DownloadManager is kept in Constants.downloadId. If
					// enqueue throws, a toast says the download manager is disabled, and the
					// finally block still closes the popup, finishing the activity when the update
					// is required.
					Constants.downloadId = downloadManager.enqueue(request);
				} catch (Exception e) {
					PublicUtil.showToast(HomeActivity.this,
							R.string.update_error_download_manager_is_disable);
				} finally {
					if (updateInfo.getStat() == SollanorProto.UPDATESTAT.E_UP_Must) {
						popupWindow.dismiss();
						finish();
					} else {
						popupWindow.dismiss();
					}
				}
			}
		});
		pop_bottom_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A required update cannot be skipped: this button closes the activity, while an
				// E_UP_Need update only closes the popup.
				if (updateInfo.getStat() == SollanorProto.UPDATESTAT.E_UP_Must) {
					popupWindow.dismiss();
					finish();
				} else if (updateInfo.getStat() == SollanorProto.UPDATESTAT.E_UP_Need) {
					popupWindow.dismiss();
				}
			}
		});

		pop_view.setFocusable(true); // 这个很重要
		pop_view.setFocusableInTouchMode(true);

		// The popup fills the whole window; the focusable content view set just above is created
		// once and reused by later showPopWindow calls.
		popupWindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void showPopWindow() {
		// The show is posted through mainView, so it runs on the UI thread once mainView is
		// attached, which showAtLocation needs as its anchor.
		mainView.post(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
			}
		});
	}

    /**
     * 进行一次定位然后根据距离上次定位的时间,以及城市id是否有变化,去决定是否弹窗
     */
    private void checkLocation(){
    	long time = System.currentTimeMillis();
    	long lastLocationTime = GPSUtil.getLastLocationTime(getApplicationContext());
    	// The time is saved before the request, so a failed or null location still waits a full
    	// LOCATION_INTERVAL before the next try.
    	if(time - lastLocationTime >= LOCATION_INTERVAL){
    		final MyBaiduMap baiduMap = MyBaiduMap.getInstance(this);
    		GPSUtil.setLastLocationTime(getApplicationContext(), time);
    		baiduMap.location(new MyBaiduMap.MyLocationListener() {
    			
    			@Override
    			public void receiveLocation(final MyLocation location) {
    				if(location == null){
    					return;
    				}
    				// A location without a city name is reverse-geocoded first; the dialog check
    				// runs only if the result has address details.
    				if(TextUtils.isEmpty(location.city)){
    					baiduMap.reverseGeoCode(location, new OnGetGeoCoderResultListener() {
    						
    						@Override
    						public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    							if(result == null || result.getAddressDetail() == null){
    								return;
    							}
    							location.city = result.getAddressDetail().city;
    							showLocationChangeDialog(location);
    						}
    						
    						@Override
    						public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    							
    						}
    					});
    				}else{
    					showLocationChangeDialog(location);
    				}
    			}
    		});
    	}
    }

    /**
     * 定位成功后判断所在城市和已保存城市的一致性,不一致就弹提示
     * @param myLocation
     */
    private void showLocationChangeDialog(final MyLocation myLocation) {
        // A null City means the location matched no known area; only a warning is logged.
        City city = AreaUtils.getCity(myLocation);
        if (city == null) {
            LogUtil.w(TAG, "Error: can't get cityId after location !!!");
            return;
        }
        int prefecturalCityId;
        if (city.level == 3) {
            // 如果匹配到的是区级单位,就取上级作为prefecturalCityId
            prefecturalCityId = city.parentCityId;
        } else {
            prefecturalCityId = city.cityId;
        }
        int saveCityId = GPSUtil.getPrefecturalCityId(getApplicationContext());
        LogUtil.d(TAG, "location prefecturalCityId:" + prefecturalCityId + " xml prefecturalCityId:" + saveCityId);

        // -1 on either side means no known city, and then no dialog is shown. For example, a
        // located city 2 against a saved city 5 prompts the user, while a saved -1 does not.
        if (prefecturalCityId != -1 && saveCityId != -1 && prefecturalCityId != saveCityId) {
            // 匹配成功,并且和已保存的城市不一致
            DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                @Override
                public void onClick() {
                    GPSUtil.setLatLng(HomeActivity.this, myLocation);
                    LogUtil.i(TAG, "change city :" + GPSUtil.getLocationCityId(HomeActivity.this));
                    EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.changeCity));
                }
            });
            String cityName = city.bdName;
            if (city.level == 3) {
                // 如果匹配到的是区级单位,就取上级作为提示城市名
                City pCity = city.getParentCity();
                if (pCity != null) {
                    cityName = pCity.bdName;
                }
            }
            // The message uses the parent city's name for a level-3 match when the parent is
            // found; otherwise it uses the matched city's own name.
            DialogUtil.showAlertDialog(HomeActivity.this, HomeActivity.this.getString(R.string.changeCityDialogMessage, cityName),
                    HomeActivity.this.getString(R.string.changeCityDialogBtn1), HomeActivity.this.getString(R.string.changeCityDialogBtn2));
        }
        // The location time is stamped again once the check has finished, so the next interval
        // counts from this point.
        GPSUtil.setLastLocationTime(getApplicationContext(), System.currentTimeMillis());
    }

    public void postActivity(){
    	// A logged-out user is sent to login. Otherwise, an unfinished post task blocks new posts,
    	// an existing draft reopens the first one, and only with neither does a fresh photo pick
    	// start with an empty PhotoRecordGroup.
    	if (Profile.isLogin(this)) {
			if(PostArticle.hasPostTask(this)){
				DialogUtil.showAlertDialog(this
						, this.getString(R.string.has_post_task_please_wait));
			}else if(DraftsBox.hasDrafts()){
				EditFoodCommentActivity.launchFromDraftsBox(this, DraftsBox.getDrafts().get(0));
			}else{
				PhotoRecordGroup.getInstance().clear();
				final Intent i = new Intent(this, SelectPhotoActivity.class);
				startActivity(i);
			}
		}else {
			startActivity(new Intent(this, OtherLoginActivity.class));
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The update popup is dismissed on every pause; onResume does not show it again, because
        // isChecked blocks a second request in this instance.
        if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
    }
	
	/**
	 * Supplies an empty view for each tab, since the visible screens are fragments added by the
	 * tab listener.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private Context context;

		public DummyTabFactory(Context ctx) {
			context = ctx;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new ImageView(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private void updateApp() {
			updateFromSollaNor();
	}

    private void updateFromSollaNor() {

        // The app's version code is sent as the request id; the request is kept in
        // mCheckUpdateRequest so onStop can cancel it.
        int versonCode = DeviceUtil.newInstance(this)
                .getVersionCode();
        mCheckUpdateRequest = new CheckUpdateRequest(getApplicationContext(), new Response.Listener<SollanorProto.SCCheckUpdateRet>() {
            @Override
            public void onResponse(int statusCode, final SollanorProto.SCCheckUpdateRet response) {
                // Only status numbers 1 and 2 store the new version name and code and show the
                // popup; any other status number, a non-zero statusCode or a missing response does
                // nothing.
                if (statusCode == 0 && response != null && response.getUpdateInfo() != null) {
                    switch (response.getUpdateInfo().getStat().getNumber()) {

                        case 1:
                        case 2:{ // 需要升级时弹窗
                            Profile.setNewVersion(SollaNorApplication.App, response.getUpdateInfo().getVersionName());
                            Profile.setNewVersionCode(SollaNorApplication.App, response.getUpdateInfo().getVersionCode());
                            // The popup is built only from the first response that needs it; later
                            // responses reuse that window and its original update info.
                            if (popupWindow == null) {
                                initPopWindow(response.getUpdateInfo());
                            }
                            showPopWindow();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        mCheckUpdateRequest.setSollanorId(versonCode);
        SollaNorApplication.getRequestQueue().add(mCheckUpdateRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the guide hides it and clears the first-install mark, so the next onResume runs
		// the update check instead.
		case R.id.post_guide:
			postGuideView.setVisibility(View.GONE);
			Version.setFirstInstalled(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed(){
	    // A logged-in user goes to the launcher with this activity kept alive; a logged-out user
	    // closes it.
	    if(Profile.isLogin(this)){
	        appEnterBackground = true;
	        Intent intent = new Intent(Intent.ACTION_MAIN);  
	        intent.addCategory(Intent.CATEGORY_HOME);  
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	    }else {
	        this.finish();
        }
	}
	
	public void onEventMainThread(ReceiveUserNotifyEvent event){
		// The dot appears on the ME tab at index 4 only while another tab is selected; selecting
		// ME hides it again.
		if(!mTabHost.getCurrentTabTag().equals(TAB_NAMES[4])){
			ImageView newImg = (ImageView) mTabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.pointview);
			newImg.setVisibility(View.VISIBLE);
		}
	}
	
	public void onEventMainThread(LocationPermissionErrorEvent event){
		// The dialog is shown only when this activity is on top; otherwise the flag checked in
		// onResume brings it up later.
		if(isTopActivity()){
			showLocationPermissionErrorDialog();
		}
	}

	private void showLocationPermissionErrorDialog(){
		// Both buttons clear the permission-error flag; the right one also opens the system
		// application settings.
		DialogUtil.showAlertDialog(this, getString(R.string.location_permission_error_content),
								   getString(R.string.cancel), getString(R.string.open_location));
		DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
			@Override
			public void onClick() {
				GPSUtil.setLocationPermissionError(false);
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});
		DialogUtil.setLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
			@Override
			public void onClick() {
				GPSUtil.setLocationPermissionError(false);
			}
		});
	}

	private boolean isTopActivity(){
		ActivityManager am = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
		if( am != null ) {
			// Reads only the top task and matches when its top activity's class name contains
			// "HomeActivity"; no task or no ActivityManager gives false.
			List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
			if(taskInfos != null &&  taskInfos.size()!=0){
				ComponentName cn = taskInfos.get(0).topActivity;
				return cn.getClassName().contains(HomeActivity.class.getSimpleName());
			}
		}
		return false;
	}

	@Override
	public void onEnterForeground() {
		// Each return to the foreground with a non-empty saved token queues a LoginTokenRequest.
		if(!TextUtils.isEmpty(Profile.getToken())){
			SollaNorApplication.getRequestQueue().add(new LoginTokenRequest());
		}
	}
	
    public void onEventMainThread(RegBroadcastEvent event) {
        giftVal = event.giftVal;
    }
}
