/*
 * Offers two choices and returns the chosen one as the "sex" string extra with RESULT_OK, closing
 * at once. findViews and setListeners fill in and wire the two layouts, and both send their clicks
 * to onClick, which tells them apart by view id.
 */
package com.callarix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.callarix.R;
import com.callarix.app.callback.ActivityCallbacks;

public class SelectSexActivity extends BaseActivity implements View.OnClickListener, ActivityCallbacks {

	LinearLayout manLayout;
	LinearLayout womanLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_selectsex);
		super.onCreate(savedInstanceState);
		this.setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.select_sex, 0, 0);
	}

	@Override
	public void onDataReady() {

	}

	@Override
	public void findViews() {
		manLayout = (LinearLayout) findViewById(R.id.selectSex_lyt_man);
		womanLayout = (LinearLayout) findViewById(R.id.selectSex_lyt_woman);
	}

	@Override
	public void setListeners() {
		manLayout.setOnClickListener(this);
		womanLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// A click from any other view id falls through, sets no result and leaves the screen open.
		switch (v.getId()) {
		case R.id.selectSex_lyt_man:
			data.putExtra("sex", "男");
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
			break;
		case R.id.selectSex_lyt_woman:
			data.putExtra("sex", "女");
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
			break;
		}
	}

}
