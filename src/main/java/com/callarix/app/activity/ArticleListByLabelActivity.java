/*
 * Lists articles under one label: label_name from the intent titles the white action bar and is
 * passed to ArticleListByLabelFragment, which fills the content area.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.callarix.R;
import com.callarix.app.fragment.ArticleListByLabelFragment;

public class ArticleListByLabelActivity extends BaseActivity {

	private String labelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		labelName = getIntent().getStringExtra("label_name");
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
				labelName, 0, "");
		// Only a fresh start adds the fragment, since on recreation the FragmentManager restores
		// the existing one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = ArticleListByLabelFragment.newInstance(labelName);
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, fragment)
					.commitAllowingStateLoss();
		}
	}

}
