/*
 * Shows the message list in a MessageFragment under the white action bar. On leaving through the
 * action bar's left button or the back key, it marks all of the current user's messages as read.
 */
package com.callarix.app.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.user.fragment.MessageFragment;
import com.callarix.config.Profile;
import com.callarix.model.DBUtils;

public class MessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		this.initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.message_title, 0, 0);
		// The fragment is added only on first creation. After recreation, the fragment manager
		// restores the existing "step0" fragment, so adding it again would give two.
		if (savedInstanceState == null) {
			FragmentTransaction fragTrans = this.getSupportFragmentManager().beginTransaction();
			MessageFragment messageFrag = new MessageFragment();
			fragTrans.add(R.id.message_flyt_content, messageFrag, "step0");
			fragTrans.commit();
		}
	}

	@Override
	public void onLeftActionClick() {
		super.onLeftActionClick();
		// Both exit paths lock on the same interned string literal, so these two read-status
		// updates never run at the same time as each other or as other code that locks
		// "accessibility".
		synchronized("accessibility"){
			//update message status
			DBUtils.changAllReaded(this, Profile.getUserId(this));
		}
	}

	@Override
	public void onBackPressed() {
		// Same status update as onLeftActionClick, for the back key.
		super.onBackPressed();
		synchronized("accessibility"){
			//update message status
			DBUtils.changAllReaded(this, Profile.getUserId(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
