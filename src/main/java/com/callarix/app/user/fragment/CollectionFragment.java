/*
 * Hosts a three-tab pager of a user's collections: subjects, restaurants and articles. onCreate
 * takes the user id from the arguments. onCreateView builds the ViewPager with MyPagerAdapter,
 * binds the PagerSlidingTabStrip to it and styles the tabs. The adapter creates each child
 * fragment once and keeps it in a field, and onDestroyView reaches the article child through that
 * field.
 */
package com.callarix.app.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.widget.PagerSlidingTabStrip;

public class CollectionFragment extends Fragment {

	public static final String KEY_USERID = "user_id";
	private CollectionArticleFragment mCateFragment;
	private Fragment mSubjectFragment;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	private long mUserId;
	private MyPagerAdapter mAdapter;
	private DisplayMetrics mMetrics;
	private Fragment mGoodsFragment;
	private Fragment mResttListFragment;

	public CollectionFragment() {
	}

	public static CollectionFragment newInstance(long userId) {
		CollectionFragment fragment = new CollectionFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(KEY_USERID, userId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mUserId = getArguments().getLong(KEY_USERID);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mMetrics must be set before setTabsValue runs, because that method uses it to convert
		// the tab text size.
		mMetrics = getActivity().getResources().getDisplayMetrics();
		View v = inflater.inflate(R.layout.fragment_collection, null);
		mTabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		// The child fragment manager makes the tab fragments owned by this fragment rather than by
		// the activity.
		mAdapter = new MyPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);
		setTabsValue();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The article tab is only created in getItem, so this field is null if that tab was never
		// built.
		if (mCateFragment != null) {
			mCateFragment.loadFinish();
		}
	}

	private void setTabsValue() {
		// 16sp is converted to pixels for the current display, for example 32 px when the scaled
		// density is 2, and the cast truncates any fraction.
		mTabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, mMetrics));
		mTabs.setSelectedTextColor(getResources().getColor(R.color.text_black));
		mTabs.setTextColorResource(R.color.text_light);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = {"专题", "餐厅","分享"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed by pager position, so their order must match the cases in
			// getItem.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each case builds its fragment on the first request and returns the cached one
			// afterwards. Positions outside 0 to 2 fall through to null, and a getCount of three
			// keeps the pager from asking for them.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (mSubjectFragment == null)
					mSubjectFragment = CollectionSubjectFragment.newInstance();
				fragment = mSubjectFragment;
				break;
			case 1:
				if (mResttListFragment == null)
					mResttListFragment = CollectionResttListFragment
							.newInstance(mUserId);
				fragment = mResttListFragment;
				break;
			case 2:
				if (mCateFragment == null)
					mCateFragment = CollectionArticleFragment
							.newInstance(mUserId);
				fragment = mCateFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

	}
}
