package com.callarix.app.login;

import android.Manifest;
import android.content.pm.PackageManager;

/**
 * Runs StartingActivity's permission methods (PermissionsDispatcher annotations): the
 * {@code @NeedsPermission} method when READ_PHONE_STATE is granted, the {@code @OnShowRationale}
 * one when the system asks for a rationale, otherwise the permission is requested and the result
 * leads to the needed or the {@code @OnPermissionDenied} method. Called on Android 6.0 and later.
 */
final class StartingActivityPermissionsDispatcher {

	private static final int REQUEST_SHOWREADPHONESTATE = 0;

	private static final String[] PERMISSION_SHOWREADPHONESTATE = new String[] {Manifest.permission.READ_PHONE_STATE};

	private StartingActivityPermissionsDispatcher() {
	}

	static void showReadPhoneStateWithCheck(StartingActivity target) {
		if (hasSelfPermissions(target, PERMISSION_SHOWREADPHONESTATE)) {
			target.showReadPhoneState();
		} else if (shouldShowRequestPermissionRationale(target, PERMISSION_SHOWREADPHONESTATE)) {
			target.showRationaleForReadPhoneState();
		} else {
			target.requestPermissions(PERMISSION_SHOWREADPHONESTATE, REQUEST_SHOWREADPHONESTATE);
		}
	}

	static void onRequestPermissionsResult(StartingActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_SHOWREADPHONESTATE:
				if (verifyPermissions(grantResults)) {
					target.showReadPhoneState();
				} else {
					target.deniedActionForReadPhoneState();
				}
				break;
			default:
				break;
		}
	}

	private static boolean hasSelfPermissions(StartingActivity target, String[] permissions) {
		for (String permission : permissions) {
			if (target.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private static boolean shouldShowRequestPermissionRationale(StartingActivity target, String[] permissions) {
		for (String permission : permissions) {
			if (target.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}

	private static boolean verifyPermissions(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
