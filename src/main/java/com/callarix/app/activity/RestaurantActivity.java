/*
 * Hosts RestaurantFragment for one restaurant. It passes along the name, address, picture URL,
 * article count and id read from the launching intent, and shows the name as the action-bar title.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.callarix.R;
import com.callarix.app.fragment.RestaurantFragment;

/**
 * 餐厅动态列表
 */
public class RestaurantActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String restName = getIntent().getStringExtra("rest_name");
		String restPicUrl = getIntent().getStringExtra("EXTRA_REST_PIC_URL");
		String restAddress = getIntent().getStringExtra("rest_address");
		// If these extras are missing, the count and the id default to -1, and the string extras
		// come back as null.
		int articleCount = getIntent().getIntExtra("article_count", -1);
		long serverId = getIntent().getLongExtra("rest_id", -1);
		setActionBar(BaseActivity.ActionBarStyle.WHITE, R.drawable.back_sel_icon, restName, 0, "");

		// After recreation the framework restores the fragment it already holds, so adding it only
		// on a fresh start avoids a second copy in android.R.id.content.
		if (savedInstanceState == null) {
			RestaurantFragment fragment = RestaurantFragment.newInstance(serverId, restName, restAddress, restPicUrl, articleCount);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(android.R.id.content, fragment);
			// Commit the current transaction
			ft.commitAllowingStateLoss();
		}
	}
}
