/*
 * Shows the about screen under a white action bar with a back icon, and fills the version text
 * view by formatting the app's version name into the set_about_version string resource.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.base.ActivityCallbacks;
import com.callarix.util.AppInfo;

public class AboutActivity extends BaseActivity implements ActivityCallbacks {

	TextView versionView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and action bar are set before super.onCreate because BaseActivity.onCreate is
		// what calls initViews, and findViewById there needs the layout already in place.
		setContentView(R.layout.activity_about);
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
				R.string.set_about, 0,0);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void initParams() {
		
	}

	@Override
	public void initViews() {
		versionView = (TextView)findViewById(R.id.about_tv_version);
		versionView.setText(String.format(getString(R.string.set_about_version), AppInfo.getInstance(this).getVersionName()));
		
	}

	@Override
	public void initListeners() {
	}

}
