/*
 * Runs the settings screen: onCreate inflates the layout, and viewInit binds the rows, sets the
 * version label, builds the logout popup and starts a background cache-size measurement. onStart
 * refreshes the nickname each time the screen becomes visible. Every row tap goes through onClick,
 * which opens other screens, shows the logout popup, starts an update check or starts cache
 * cleaning. An update check that offers a new version shows a full-screen popup whose confirm
 * button hands the download to the system DownloadManager. Cleaning and measuring run on
 * AsyncTasks that touch views only while the activity is not finishing, and onStop cancels the
 * pending check and the clean task.
 */
package com.callarix.app.user;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.popup.WaringPopWindow;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.event.RefreshDataEvent;
import com.callarix.event.RefreshTagsForResttEvent;
import com.callarix.model.UserInfo;
import com.callarix.net.request.CheckUpdateRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.DeviceUtil;
import com.callarix.util.FileUtils;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Acts as the click listener for each row registered in viewInit, so a new row needs a case in
 * onClick.
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {

	LinearLayout set_llyt_editUserInfo;
	TextView set_tv_version;
	TextView set_tv_user;
	LinearLayout set_llyt_account;
	View set_llyt_feedback;
	LinearLayout set_llyt_update;
	LinearLayout set_llyt_clean;
	TextView set_cache_size;
	LinearLayout set_llyt_about;
	/**
	 * Kept so onStop can cancel a clean in progress; null until the first clean starts.
	 */
	private AsyncTask cleanTask;
	/**
	 * Zero-length array used only as the monitor cleanCache holds while it deletes folders.
	 */
	private byte[] mLock = new byte[0];
	/**
	 * Logout confirmation popup, created once in viewInit and reused for every tap on the account
	 * row.
	 */
	WaringPopWindow cancelPopWindow;
	Button pop_btn_cancel;
	Button pop_btn_logout;
	View popView;
	View mainView;
    View popUpdateView;
    /**
     * Built by initPopWindow on the first response that offers an update and null before that,
     * which is why onPause checks it.
     */
    PopupWindow popWinUpdate;
	TextView pop_bottom_title;
	Button pop_bottom_btn1;
	Button pop_bottom_btn2;
	TextView pop_bottom_msg;
	/**
	 * Kept so onStop can cancel a check that is still in flight.
	 */
	private CheckUpdateRequest mCheckUpdateRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept in mainView because both popups are shown anchored to it.
		mainView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        setContentView( mainView );

		initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light,
				R.string.set_title, 0, 0);

		viewInit();

	}

	/**
	 * 页面数据初始化
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The id check picks one of three labels: the nickname when the id is positive and the
		// loaded record has that id, a default label when the id is positive but no matching
		// record exists, and the none label when the id is zero or less.
		UserInfo userInfo = UserInfo.loadByUserId(Profile
				.getUserId(this));
		if (Profile.getUserId(this) > 0) {

			if (userInfo != null
					&& userInfo.userId == Profile.getUserId(this)) {
				set_tv_user.setText(userInfo.nickname);
			} else {
				set_tv_user.setText(R.string.set_nickName_default);
			}
		} else {
			set_tv_user.setText(R.string.set_nickName_none);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes both popups when the screen loses the foreground.
		if( popWinUpdate != null )
		  popWinUpdate.dismiss();
		if (cancelPopWindow != null) {
			cancelPopWindow.dismiss();
		}
	}

	public void viewInit() {
		// LinearLayout
		set_llyt_editUserInfo = (LinearLayout) findViewById(R.id.set_llyt_editUserInfo);
		set_llyt_account = (LinearLayout) findViewById(R.id.set_llyt_account);
		set_llyt_update = (LinearLayout) findViewById(R.id.set_llyt_update);
		set_llyt_about = (LinearLayout) findViewById(R.id.set_llyt_about);

		set_tv_version = (TextView) findViewById(R.id.set_tv_version);
		set_tv_version.setText(DeviceUtil.newInstance(this).getVersionName());

		set_tv_user = (TextView) findViewById(R.id.set_tv_user);

		set_llyt_feedback = findViewById(R.id.set_llyt_feedback);

		set_llyt_clean = (LinearLayout) findViewById(R.id.set_llyt_clean);

		set_cache_size = (TextView) findViewById(R.id.set_cache_size);

		// The popup's action button dismisses it before logging out; the cancel button gets no
		// listener of its own.
		cancelPopWindow = new WaringPopWindow(this);
		cancelPopWindow.setDoTextColor(getResources().getColor(
				R.color.waringpop_dobtn_text_color));

		// button
		set_llyt_editUserInfo.setOnClickListener(this);
		set_llyt_account.setOnClickListener(this);
		set_llyt_about.setOnClickListener(this);
		set_llyt_update.setOnClickListener(this);
		set_llyt_feedback.setOnClickListener(this);
		set_llyt_clean.setOnClickListener(this);
		cancelPopWindow.setDoListener(getString(R.string.set_logout),
				new WaringPopWindow.onDoClickListener() {

					@Override
					public void doClick(View v) {
						cancelPopWindow.dismiss();
						logout();
					}

				});
		cancelPopWindow.setCancelListener(getString(R.string.cancel), null);

		// The measured size reaches set_cache_size later, from onPostExecute.
		calculateCacheSize();
	}

	/**
	 * Builds the update popup around one update result; the confirm listener captures updateInfo,
	 * so the download URL is the one from the response that created the popup.
	 */
	private void initPopWindow( final SollanorProto.VerUpdateInfo updateInfo  ) {

        popUpdateView = LayoutInflater.from(this).inflate( R.layout.pop_update, null);
        pop_bottom_title = (TextView) popUpdateView.findViewById(R.id.pop_bottom_title);
        pop_bottom_msg = (TextView) popUpdateView.findViewById(R.id.pop_bottom_msg);
        pop_bottom_btn1 = (Button) popUpdateView.findViewById(R.id.pop_bottom_btn1);
        pop_bottom_btn2 = (Button) popUpdateView.findViewById(R.id.pop_bottom_btn2);
        pop_bottom_title.setText(R.string.update_pop_title2);
		pop_bottom_btn1.setText(R.string.update_pop_up2);
		pop_bottom_msg.setText(R.string.update_pop_msg_need);
		pop_bottom_btn2.setText(R.string.update_pop_cancel2);

        pop_bottom_btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicUtil.showToast(SettingActivity.this, R.string.toast_updateSuccess2);

                String url_down = updateInfo.getDownloadUrl();


                DownloadManager downloadManager= (DownloadManager)SettingActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                // The server URL passes through PublicUtil.convertUrl before it is parsed, and the
                // logged value is the converted one.
                url_down = PublicUtil.convertUrl(url_down);
                Log.d("updateUrl", url_down);

                Uri uri=Uri.parse(url_down);
                DownloadManager.Request request=new DownloadManager.Request(uri);
                request.setTitle(getString(R.string.update_notification_title));

                // The id returned by enqueue is stored in the static Constants.downloadId,
                // replacing any earlier id.
                Constants.downloadId = downloadManager.enqueue(request);

                SettingActivity.this.popWinUpdate.dismiss();

            }
        });
        pop_bottom_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWinUpdate.dismiss();
            }
        });

        // MATCH_PARENT in both directions makes the popup cover the whole window;
        // showUpdatePopWindow places it at offset 0,0.
        popWinUpdate = new PopupWindow( popUpdateView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT );

    }

    /**
     * Must run only after initPopWindow has created popWinUpdate; the response handler builds it
     * first when it is null.
     */
    private void showUpdatePopWindow() {
        popUpdateView.setFocusable(true);
        popUpdateView.setFocusableInTouchMode(true);
        popWinUpdate.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void updateApp(){
        updateFromSollaNor();
    }


	private void updateFromSollaNor() {
		getLoadingDialog().setMsg(R.string.load_checkUpdate);
		// The installed version code is sent with the request through setSollanorId.
		int versonCode = DeviceUtil.newInstance(this).getVersionCode();
        mCheckUpdateRequest = new CheckUpdateRequest(getApplicationContext(),
                new Response.Listener<SollanorProto.SCCheckUpdateRet>() {
                    @Override
                    public void onResponse(int stCode, SollanorProto.SCCheckUpdateRet result) {
                        // Zero means no toast. The update branch leaves it at zero because the
                        // popup is shown instead, while a non-zero stCode, a null result or null
                        // update info sets toast_updateNone. For example, a stat of 3 matches no
                        // case, so it shows neither a toast nor a popup.
                        int toastMsgId = 0;
						if (stCode == 0 && result != null && result.getUpdateInfo() != null) {
                            // 0: no update, 1/2: update available
                            switch (result.getUpdateInfo().getStat().getNumber()) {
                                case 0:
                                    toastMsgId = R.string.toast_updateNone;
                                    break;

                                case 1:
                                case 2:
                                    // Skips the popup while the activity is finishing, because the
                                    // popup is anchored to this activity's main view.
                                    if (!SettingActivity.this.isFinishing()) {
                                        // The popup is built only once, and later offers reuse it
                                        // together with the URL captured from the first offer.
                                        if (SettingActivity.this.popWinUpdate == null) {
                                            initPopWindow(result.getUpdateInfo());
                                        }
                                        showUpdatePopWindow();
                                    }
                                    break;

                            }
                        } else {
                            toastMsgId = R.string.toast_updateNone;
                        }
                        if (toastMsgId > 0) {
                            PublicUtil.showToast(SettingActivity.this, toastMsgId);
                        }
                    }
                });
        mCheckUpdateRequest.setSollanorId(versonCode);
        SollaNorApplication.getRequestQueue().add(mCheckUpdateRequest);
	}

	@Override
	protected void onStop() {
		super.onStop();

        // Cancelling here keeps the response listener from acting on a stopped screen; cancelTask
        // then interrupts any running clean.
        if( mCheckUpdateRequest != null ){
            mCheckUpdateRequest.cancel();
        }
		cancelTask();
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per tap; only the profile and about cases use it, and feedback
		// builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.set_llyt_editUserInfo:
			intent.setClass(SettingActivity.this, PersonalProfileActivity.class);
			intent.putExtra("userId", Profile.getUserId(this));
			// The profile screen receives the current user id and isMaster set to true.
			intent.putExtra("isMaster", true);
			startActivity(intent);
			break;

		case R.id.set_llyt_account:

			cancelPopWindow.show(mainView);
			break;

		case R.id.set_llyt_update:
			updateApp();
			break;

		case R.id.set_llyt_clean:
			// Cleaning starts at once; the loading dialog stays up until the task finishes or is
			// cancelled.
			showCleanProgressDialog();
			break;

		case R.id.set_llyt_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.set_llyt_feedback:
			startActivity(new Intent(SettingActivity.this,
					FeedBackActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * On success the label is set to 0M without measuring again, while after a cancel the size is
	 * measured again.
	 */
	private void showCleanProgressDialog(){
		getLoadingDialog().show();
		cleanTask = new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				cleanCache();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				getLoadingDialog().cancel();
				// The task can finish after the activity has begun closing, so the view is updated
				// only while it is not finishing.
				if(!isFinishing()){
					set_cache_size.setText("0M");
				}
			}

			@Override
			protected void onCancelled() {
				getLoadingDialog().cancel();
				// Part of the cache may remain, so the size is measured again.
				if(!isFinishing()){
					calculateCacheSize();
				}
			}
		}.execute();
	}

	/**
	 * Removes the picture cache, shared pictures and log directories through deleteDir, but clears
	 * the temp picture directory with deleteFileNotDir, all while holding mLock.
	 */
	private void cleanCache(){
		synchronized(mLock){
			FileUtils.deleteDir(new File(Constants.cache_pic_dir));
			FileUtils.deleteDir(new File(Constants.share_pics_dir));
			FileUtils.deleteFileNotDir(new File(Constants.temp_pic_dir));
			FileUtils.deleteDir(new File(Constants.log_dir));
		}
	}

	private void calculateCacheSize(){
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Measures Constants.app_dir only when external storage is mounted, and otherwise
				// reports 0M without reading any files.
				return Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) ? FileUtils
						.getAutoFileOrFilesSize(Constants.app_dir) : "0M";
			}

			@Override
			protected void onPostExecute(String s){
				if(!isFinishing()){
					set_cache_size.setText(s);
				}
			}
		}.execute();
	}

	/**
	 * Shows a confirm/cancel alert whose right button starts the same clean as the clean row.
	 */
	private void showConfirmCleanDialog(){
		DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
			@Override
			public void onClick() {
				showCleanProgressDialog();
			}
		});
		DialogUtil.showAlertDialog(this,
				getString(R.string.confirm_clean),getString(R.string.cancel),
				getString(R.string.confirm));
	}

	private void logout(){
		// Clears the session first, then returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so
		// activities above an existing HomeActivity are removed, and passes the tab extra along.
		SollaNorApplication.logout();
		Intent i = new Intent(this, HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("tab","首页");
		// Both refresh events are posted before HomeActivity is started, and finish then removes
		// this screen.
		EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.login));
		EventBus.getDefault().post(new RefreshTagsForResttEvent());
		startActivity(i);
		finish();
	}

	private void cancelTask(){
		if(cleanTask != null){
			// Passing true interrupts the worker thread, and onCancelled then hides the loading
			// dialog and measures the size again.
			cleanTask.cancel(true);
		}
	}

}
