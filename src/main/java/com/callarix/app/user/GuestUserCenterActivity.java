/*
 * Shows another user's profile. The user id comes from the launching intent, and a
 * GuestUserCenterFragment keyed by that id is hosted in the content frame. The screen sends a
 * user-info request and two relation update requests, and reads the local UserInfo row through a
 * CursorLoader. When the loader finds a row, it is cached in mUserInfo and handed to the fragment;
 * the cached nickname becomes the title once onScrolling reports a percent of 1 or more. Follow
 * and refresh events only ask the fragment to update its state. viewInit must run before the
 * relation requests because it is what reads userId.
 */
package com.callarix.app.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.user.fragment.GuestUserCenterFragment;
import com.callarix.app.widget.TitleBar;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Follow;
import com.callarix.model.Followers;
import com.callarix.model.RelationUtil;
import com.callarix.model.UserInfo;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;

/**
 * 他人的用户中心
 * 
 */
public class GuestUserCenterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = GuestUserCenterActivity.class.getSimpleName();

	public static final int LOADER_PROFILE = 0;

	private GuestUserCenterFragment mFragment;
	
	private long userId;

	private UserInfo mUserInfo;

	/**
	 * Launches the screen for the given user id. The id travels under the "userId" extra that
	 * viewInit reads back, so both keys must stay identical.
	 */
	public static void startGuestUserCenterActivity(Activity activity,long userId) {
		Intent intent = new Intent(activity, GuestUserCenterActivity.class);
		intent.putExtra("userId", userId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		viewInit();

		// viewInit has already set userId, so these use the id from the intent, or -1 if none was
		// passed. Follows and followers are requested separately by type.
		RelationUtil.sendGetRelationUpdateRequest(getApplicationContext(), userId, Follow.TYPE); // 先从服务器统一下关系
		RelationUtil.sendGetRelationUpdateRequest(getApplicationContext(), userId, Followers.TYPE);
	}
	
	/**
	 * A percent below 1 gives a transparent bar with white text and the generic title. A percent
	 * of 1 or more gives an opaque bar with dark text, a divider and the user's nickname. For
	 * example, 0.5 keeps the transparent look and 1.0 switches. Before onLoadFinished has cached
	 * mUserInfo, the opaque branch leaves the title as it was.
	 */
	public void onScrolling(float percent) {
		Resources res = getResources();
		if (percent < 1) {
			mTitleBar.setLeftIcon(R.drawable.ico_back_white);
			mTitleBar.setBackgroundColor(res.getColor(R.color.transparent));
			int mColor = res.getColor(R.color.white_actionbar);
			mTitleBar.setTitleColor(mColor);
			mTitleBar.setRightTextColor(mColor);
			mTitleBar.showDividerView(false);
			mTitleBar.setTitle(R.string.profile_info);
		} else {
			mTitleBar.setLeftIcon(R.drawable.ico_back_light);
			mTitleBar.setBackgroundColor(res.getColor(R.color.white_actionbar));
			int mColor = res.getColor(R.color.text_black);
			mTitleBar.setTitleColor(mColor);
			mTitleBar.setRightTextColor(mColor);
			mTitleBar.showDividerView(true);
			if(mUserInfo!=null){
				mTitleBar.setTitle(mUserInfo.nickname);
			}
		}
	}
	
	/**
	 * Both events only make the fragment refresh its state. This relies on mFragment having been
	 * assigned in viewInit.
	 */
	public void onEventMainThread(FollowStatusChangeEvent event) {
        mFragment.updateCiteState();
    }
	
	public void onEventMainThread(RefreshDataEvent event) {
		mFragment.updateCiteState();
    }
	
	public void viewInit() {
		setContentView(R.layout.activity_guest_user_center);
		// -1 is the default when no id is passed. pullUserInfo then skips the network call, but
		// the loader still queries with "-1".
		userId = getIntent().getLongExtra("userId", -1);
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.TRANSPARENT)
		.title(R.string.profile_info)
		.rightText(R.string.profile_more)
		.leftIcon(R.drawable.ico_back_white)
		.overlay(true)
		.build();
		int color = getResources().getColor(R.color.white);
		mTitleBar.setTitleColor(color);
		mTitleBar.setRightTextColor(color);
		// After a configuration change the fragment manager restores the fragment into the
		// container, so the existing one is reused instead of a second copy being added.
		mFragment = (GuestUserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.guest_fl_content);
		if (mFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			mFragment = GuestUserCenterFragment.newInstance(userId);
			
			ft.add(R.id.guest_fl_content, mFragment);
			ft.commit();
		}
		
		pullUserInfo();
		// restartLoader, unlike initLoader, discards any earlier loader with this id and runs a
		// fresh query each time viewInit is called.
		getSupportLoaderManager().restartLoader(LOADER_PROFILE, null, this);
	}
	
	@Override
	public void onRightActionClick() {
		PersonalProfileActivity.startPersonalProfileActivity(this,userId);
	}
	
	GetUserInfoRequest getUserInfoRequest;
	private void pullUserInfo() {
		// Ids of 0 or below are treated as invalid and only logged, so no request object is
		// created.
		if(userId > 0){
			getUserInfoRequest = new GetUserInfoRequest(this, new Response.Listener<SollanorProto.SCGetUserInfoRet>() {
				@Override
				public void onResponse(int statusCode, SollanorProto.SCGetUserInfoRet response) {
				}
			});
			getUserInfoRequest.setUserId(userId);
			SollaNorApplication.getRequestQueue().add(getUserInfoRequest);
		}else{
			LogUtil.i(TAG, "userId less than 0");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The request is created only from viewInit during onCreate. A stop followed by a restart
		// therefore does not send it again.
		if (getUserInfoRequest != null) {
			getUserInfoRequest.cancel();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_PROFILE: {
			// Selects UserInfo rows whose user_id column equals the id, which is passed as a
			// string selection argument.
			return new CursorLoader(this, ContentProvider.createUri(UserInfo.class, null), null, "user_id=?", new String[] { userId + "" }, null);
		}
		default:
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int loadId = loader.getId();
		switch (loadId) {
		case LOADER_PROFILE:
			// An empty cursor leaves mUserInfo and the fragment unchanged. Only the first row is
			// read.
			if (cursor.moveToFirst()) {
				mUserInfo = new UserInfo();
				mUserInfo.loadFromCursor(cursor);
				setProfileUI(mUserInfo);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void setProfileUI(UserInfo userInfo) {
		mFragment.setUser(userInfo);
	}
}
