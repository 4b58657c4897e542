/*
 * Shows the add-label layout and does no further setup.
 */
package com.callarix.app.activity;

import android.os.Bundle;

import com.callarix.R;

public class AddLabelActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_label);
	}

}
