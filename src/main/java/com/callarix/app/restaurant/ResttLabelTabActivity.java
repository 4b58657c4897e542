/*
 * Lists restaurants for one label in two pages, recommended first and nearby second. Each page is
 * a ResttListByLabelFragment given the label from the intent, a list type and a per-page number. A
 * SwitchTabLayout in the title bar and the ViewPager keep each other in step: a tab switch moves
 * the pager, and a page change selects the tab by its name. Each fragment is created on first
 * request and cached in a field.
 */
package com.callarix.app.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.restaurant.fragment.ResttListByLabelFragment;
import com.callarix.app.widget.SwitchTabLayout;
import com.callarix.app.widget.TitleBar;

public class ResttLabelTabActivity extends BaseActivity implements SwitchTabLayout.TabSwitchListener,
		ViewPager.OnPageChangeListener {
	/**
	 * The tab names also serve as the keys that onSwitch and onPageSelected match on, and their
	 * order is the page order.
	 */
	private static final String[] SWITCHTABS = { "推荐", "附近" };
	/**
	 * Passed as the third argument of ResttListByLabelFragment.newInstance: 10 for the first page
	 * and 11 for the second.
	 */
	private static final int LABEL_LOADER_RECOMMEND_POSITION = 10;
	private static final int LABEL_LOADER_NEAR_POSITION = 11;
	private SwitchTabLayout tabs;
	private Fragment recommendFragment;
	private Fragment nearFragment;
	private ViewPager pager;
	private String label;

	/**
	 * Starts the screen for a result and passes the label under the "label" key that onCreate
	 * reads.
	 */
	public static void lauch(Activity activity, String label, int requestCode) {
		Intent i = new Intent(activity, ResttLabelTabActivity.class);
		i.putExtra("label", label);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restt_label_tab);
		label = getIntent().getStringExtra("label");
		tabs = (SwitchTabLayout) getLayoutInflater().inflate(R.layout.restaurant_tag_title_tab,
				null);
		tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
		// The listener is set before setTabs and before the pager exists, so onSwitch may see a
		// null pager.
		tabs.setSwitchTabListener(this);
		tabs.setTabs(SWITCHTABS);
		mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.WHITE).leftIcon(
				R.drawable.ico_back_light).addCenterView(tabs).showDivider(true).build();
		pager = (ViewPager) findViewById(R.id.pager);
		LabelPagerAdapter adapter = new LabelPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}

	class LabelPagerAdapter extends FragmentPagerAdapter {

		public LabelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fr = null;
			switch (position) {
			case 0:
				if (recommendFragment == null) {
					// type 1 = recommended
					recommendFragment = ResttListByLabelFragment.newInstance(
							1, label,
							LABEL_LOADER_RECOMMEND_POSITION);
				}
				fr = recommendFragment;
				break;
			case 1:
				if (nearFragment == null) {
					// type 2 = nearby
					nearFragment = ResttListByLabelFragment.newInstance(
							2, label, LABEL_LOADER_NEAR_POSITION);
				}
				fr = nearFragment;
				break;
			default:
				break;
			}

			return fr;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	public void onSwitch(String tabName) {
		if (SWITCHTABS[0].equals(tabName)) {
			if (pager != null) {
				pager.setCurrentItem(0);
			}
		} else if (SWITCHTABS[1].equals(tabName)) {
			if (pager != null) {
				pager.setCurrentItem(1);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The position indexes SWITCHTABS directly, which holds because getCount returns 2, the
		// array's length.
		tabs.setCurrentTab(SWITCHTABS[position]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
