/*
 * Shows a restaurant's pictures in two swipeable pages, dishes and environment, with a tab strip
 * in the title bar bound to the ViewPager. The restaurant id comes from the launch intent and is
 * passed to each page's RestaurantPicFragment together with a picture type. The adapter creates
 * each fragment at most once and caches it in an activity field.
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
import com.callarix.app.restaurant.fragment.RestaurantPicFragment;
import com.callarix.app.widget.PagerSlidingTabStrip;
import com.callarix.app.widget.TitleBar;

public class RestaurantPicActivity extends BaseActivity {

	private RestaurantPicFragment dishesFragment;
	private RestaurantPicFragment environmentFragment;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private long restId;

	/**
	 * Starts the screen for a result and passes the restaurant id under the "restId" key that
	 * onCreate reads.
	 */
	public static void lauch(Activity activity, long restId, int requestCode) {
		Intent i = new Intent(activity, RestaurantPicActivity.class);
		i.putExtra("restId", restId);
		activity.startActivityForResult(i, requestCode);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_picinfo);
		// The tab strip is inflated without a parent and placed in the centre of the title bar,
		// not in the content layout.
		tabs = (PagerSlidingTabStrip) getLayoutInflater().inflate(R.layout.restaurant_pic_title_tab, null);
		tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
		tabs.setSelectedTextColor(getResources().getColor(R.color.text_black));
		tabs.setTextColorResource(R.color.text_light);
		mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light).addCenterView(tabs).showDivider(true).build();
		// Falls back to 0 when the extra is missing.
		restId = getIntent().getLongExtra("restId", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		PicPagerAdapter adapter = new PicPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

	}

	class PicPagerAdapter extends FragmentPagerAdapter {
		public PicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position 0 gives the dishes fragment and 1 the environment fragment. Any other position
		 * returns null, though getCount limits positions to 0 and 1.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fr = null;
			switch (position) {
			case 0:
				if (dishesFragment == null) {
					// 1 = dish pictures
					dishesFragment = RestaurantPicFragment.newInstance(restId, 1);
				}
				fr = dishesFragment;
				break;
			case 1:
				if (environmentFragment == null) {
					// 2 = environment pictures
					environmentFragment = RestaurantPicFragment.newInstance(restId, 2);
				}
				fr = environmentFragment;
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

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as getItem, and an unknown position gets an empty
			// title.
			return position == 0 ? getString(R.string.restaurant_pic_tab_dishes) : position == 1 ? getString(R.string.restaurant_pic_tab_environment) : "";
		}
	}

}
