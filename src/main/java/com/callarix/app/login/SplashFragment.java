package com.callarix.app.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.callarix.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * One guide page of SplashActivity: a full-screen image. Create only through newInstance.
 * onCreate reads img_id from the arguments, so a fragment made without them fails there.
 */
@SuppressLint("ValidFragment")
public final class SplashFragment extends Fragment {

	private int imageResId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageResId = getArguments().getInt("img_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER);

		linearLayout.addView(imageView);

		imageView.setImageResource(imageResId);

		return linearLayout;
	}

	public static Fragment newInstance(int imageId) {
		Fragment fragment = new SplashFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("img_id", imageId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The guide pager of SplashActivity.
	 */
	public final static class SplashFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * Holds three intro pages. The modulo in getItem and getIconResId keeps any index inside
		 * the array.
		 */
		protected static final int[] IMAGE_RES_IDS = new int[] {
				R.drawable.login_1,
				R.drawable.login_2,
				R.drawable.login_3,
			};

		public SplashFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SplashFragment.newInstance(IMAGE_RES_IDS[position % IMAGE_RES_IDS.length]);
		}

		@Override
		public int getCount() {
			return IMAGE_RES_IDS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A null title means the indicator shows circles only, with no text.
			return null;
		}

		@Override
		public int getIconResId(int index) {
			return IMAGE_RES_IDS[index % IMAGE_RES_IDS.length];
		}

	}

}
