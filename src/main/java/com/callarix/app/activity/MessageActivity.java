package com.callarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.callarix.R;
import com.callarix.account.AppConfig2;
import com.callarix.app.fragment.MessageFragment;
import com.callarix.model.MessageStatus;

public class MessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.message_title, 0, 0);
		this.setContentView(R.layout.activity_message);
		FragmentTransaction fragTrans = this.getSupportFragmentManager().beginTransaction();
		MessageFragment messageFrag = new MessageFragment();
		fragTrans.add(R.id.message_flyt_content, messageFrag, "step0");
		fragTrans.commit();
	}

	@Override
	public void closeActivity() {
		super.closeActivity();
		// String literals are interned, so every block in the process that locks on
		// "accessibility" shares this one lock.
		synchronized("accessibility"){
			//update message status
			MessageStatus.update(this, AppConfig2.getUserId(this));
		}
	}

	@Override
	public void onBackPressed() {
		// Same status update as closeActivity, for the back key.
		super.onBackPressed();
		synchronized("accessibility"){
			//update message status
			MessageStatus.update(this, AppConfig2.getUserId(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
