/*
 * Acts as the first screen: it does the start-up work and then jumps onward. Below Android 6.0
 * both happen at once, and an uninstall listener is registered first. On 6.0 and above, the
 * generated StartingActivityPermissionsDispatcher requests READ_PHONE_STATE and calls the
 * annotated methods. Granting runs doStartingForM before the jump, while a rationale or a denial
 * jumps without either start-up step.
 */
package com.callarix.app.login;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.callarix.R;
import com.callarix.app.login.helpers.StartingJumpHelper;
import com.callarix.util.UninstallHelper;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.zxinsight.TrackAgent;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class StartingActivity extends FragmentActivity {
	public final String TAG = StartingActivity.class.getSimpleName();

	private StartingJumpHelper jumpHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The uninstall listener is only registered below Android 6.0, and before super.onCreate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			UninstallHelper.startRegistListener(this);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_starting);
		jumpHelper = new StartingJumpHelper(this);


		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			jumpHelper.doStarting();
			jumpHelper.doJump();
		}else {
			StartingActivityPermissionsDispatcher.showReadPhoneStateWithCheck(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		XGPushManager.onActivityStarted(this);
		TrackAgent.currentEvent().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		XGPushManager.onActivityStoped(this);
		TrackAgent.currentEvent().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatService.onStop(this);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Hands the result to the generated dispatcher, which calls one of the annotated methods
		// below.
		StartingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@NeedsPermission(Manifest.permission.READ_PHONE_STATE)
	void showReadPhoneState() {
		// When granted, doStartingForM replaces doStarting; the jump follows as below Android 6.0.
		jumpHelper.doStartingForM();
		jumpHelper.doJump();
	}

	@OnShowRationale(Manifest.permission.READ_PHONE_STATE)
	void showRationaleForReadPhoneState() {
		// The jump happens without prompting the user again, so the request is not carried
		// further.
		jumpHelper.doJump();
	}

	@OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
	void deniedActionForReadPhoneState() {
		jumpHelper.doJump();
	}
}
