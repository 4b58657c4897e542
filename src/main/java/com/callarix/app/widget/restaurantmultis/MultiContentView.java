/*
 * Presents a restaurant's two-page lower section: a tab strip with a recommend tab and an
 * information tab above a ViewPager that holds one fragment for each. The constructor inflates the
 * views and marks the recommend tab selected. setRestInfo installs the pager adapter, returns to
 * the first page and pushes the restaurant into whichever fragments already exist. Tab clicks and
 * swipes both go through switchTabView, which keeps the selected tab disabled and the pager on the
 * matching page.
 */
package com.callarix.app.widget.restaurantmultis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.callarix.R;
import com.callarix.app.restaurant.fragment.RestaurantInformationFragment;
import com.callarix.app.restaurant.fragment.RestaurantRecommendFragment;
import com.callarix.app.widget.picker.util.TextUtil;
import com.callarix.app.widget.shopmultis.MultiContent;
import com.callarix.model.restaurant.RestaurantInfo;

public class MultiContentView implements MultiContent, View.OnClickListener,
        ViewPager.OnPageChangeListener {

	private View content;
	private View tab;
	private RelativeLayout tab_information;
	private LinearLayout tab_recommend;
	private ViewPager pager;

	private RestaurantInfo mRestInfo;
	private FragmentManager fm;

	/**
	 * 每个tab对应的fragment
	 */
	private RestaurantRecommendFragment recommendFragment;
	/**
	 * Both fields are filled by getItem when a fragment is first created, or by instantiateItem
	 * when the FragmentManager already holds one, and stay null until the pager has instantiated
	 * that page.
	 */
	private RestaurantInformationFragment informationFragment;

	private ImageView tag_information_hui;

	public MultiContentView(Context ctx, FragmentManager fm) {
		this.fm = fm;

		/**
		 * 主视图容器
		 */
		content = LayoutInflater.from(ctx).inflate(
		        R.layout.restaurant_multi_content_view, null);

		/**
		 * Tab部分
		 */
		tab = content.findViewById(R.id.tab);
		tab_recommend = (LinearLayout) content.findViewById(R.id.tab_recommend);
		tab_information = (RelativeLayout) content
		        .findViewById(R.id.tab_information);
		tag_information_hui = (ImageView) content.findViewById(R.id.hui_logo);

		tab_recommend.setOnClickListener(this);
		tab_information.setOnClickListener(this);
		// The recommend tab starts selected, and a disabled tab is the current one, so it ignores
		// clicks; the pager has no adapter until setRestInfo runs.
		disableTabView(tab_recommend);
		enableTabView(tab_information);

		/**
		 * 横向滚动容器
		 */
		pager = (ViewPager) content.findViewById(R.id.pager);
	}

	public void setRestInfo(RestaurantInfo restInfo) {
		this.mRestInfo = restInfo;

		// A fresh adapter is built on every call. FragmentPagerAdapter looks fragments up in the
		// FragmentManager by tag before calling getItem, so pages created earlier are reused and
		// captured through instantiateItem.
		MultiPagerAdapter adapter = new MultiPagerAdapter(fm);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		switchTabView(tab_recommend);

		// On the first call no fragment exists yet, so these updates are skipped and the fragments
		// get the data through createInstance instead.
		if (recommendFragment != null) {// 有值的情况
			recommendFragment.updateRest(restInfo);
			updateCollectUsers(restInfo);

		}

		// The whole section is hidden only when every source is empty: no appraisals, pictures,
		// address, phone numbers, business hours or review link. Any one of them keeps it visible.
		if (mRestInfo.totalAppraise == 0
		        && (mRestInfo.picList == null || mRestInfo.picList.length == 0)
		        && TextUtil.isEmpty(mRestInfo.address)
		        && (mRestInfo.telephone == null || mRestInfo.telephone.length <= 0)
		        && (mRestInfo.businessHour == null || mRestInfo.businessHour.length <= 0)
		        && TextUtils.isEmpty(mRestInfo.dianpingUrl)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
		}

		if (informationFragment != null) {
			informationFragment.setRestInfo(mRestInfo);
		}

		if (mRestInfo.batch == null || mRestInfo.batch.length <= 0)
			tag_information_hui.setVisibility(View.GONE);
		else
			tag_information_hui.setVisibility(View.VISIBLE);
	}

	public void updateCollectUsers(RestaurantInfo restInfo) {
		if (recommendFragment != null)
			recommendFragment.updateCollectUsers(restInfo);
	}

	@Override
	public View getTab() {
		return this.tab;
	}

	@Override
	public View getView() {
		return this.content;
	}

	@Override
	public boolean isIntercepted() {
		// Defaults to true when the current page's fragment does not exist yet or the index is
		// neither 0 nor 1; otherwise the fragment decides by whether its list is at the top.
		int index = pager.getCurrentItem();
		boolean isIntercepted = true;
		if (index == 0) {// 推荐页面
			if (recommendFragment != null)
				isIntercepted = recommendFragment.isListAtTop();
		} else if (index == 1) {// 餐厅信息页面
			if (informationFragment != null)
				isIntercepted = informationFragment.isListAtTop();
		}
		return isIntercepted;
	}

	class MultiPagerAdapter extends FragmentPagerAdapter {

		public MultiPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already registered for this position without
			// calling getItem, so the fields are refreshed here to point at the fragment actually
			// shown.
			Object f = super.instantiateItem(container, position);
			if (position == 0 && f instanceof RestaurantRecommendFragment)
				MultiContentView.this.recommendFragment = (RestaurantRecommendFragment) f;
			else if (position == 1 && f instanceof RestaurantInformationFragment)
				MultiContentView.this.informationFragment = (RestaurantInformationFragment) f;
			return f;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			if (position == 0) {// 推荐页面
				// Created once and cached; mRestInfo is already set, because setRestInfo assigns
				// it before installing the adapter.
				if (MultiContentView.this.recommendFragment == null)
					MultiContentView.this.recommendFragment = RestaurantRecommendFragment
					        .createInstance(mRestInfo.resttId);
				f = MultiContentView.this.recommendFragment;
			} else if (position == 1) {// 餐厅信息页面
				if (MultiContentView.this.informationFragment == null)
					MultiContentView.this.informationFragment = RestaurantInformationFragment
					        .createInstance(mRestInfo);

				f = MultiContentView.this.informationFragment;
			}
			return f;
		}

		@Override
		public int getCount() {
			return mRestInfo == null ? 0 : 2;
		}

	}

	private void enableTabView(ViewGroup v) {
		v.setEnabled(true);
		// The first child is toggled along with its parent, so each tab layout needs at least one
		// child.
		v.getChildAt(0).setEnabled(true);
	}

	/**
	 * 进行时，对应的tab不需要在点击了
	 */
	private void disableTabView(ViewGroup v) {
		v.setEnabled(false);
		v.getChildAt(0).setEnabled(false);
	}

	private void switchTabView(View v) {
		// Only the two tab views switch anything. Moving the pager fires onPageSelected, which
		// calls back in here for the same tab and changes nothing more.
		if (v == tab_information) {
			disableTabView(tab_information);
			enableTabView(tab_recommend);
			pager.setCurrentItem(1);
		} else if (v == tab_recommend) {
			enableTabView(tab_information);
			disableTabView(tab_recommend);
			pager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switchTabView(v);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes keep the tab strip in sync, and returning to the recommend page also scrolls its
		// list back to the top.
		if (position == 0) {
			switchTabView(tab_recommend);
			recommendFragment.scrollToTop();
		} else if (position == 1) {
			switchTabView(tab_information);
		}
	}

	@Override
	public int getCurrentPageHeight() {
		// Only the information page reports a height: the tab strip's measured height plus the
		// fragment's content height. -1 is returned for any other page.
		if (pager.getCurrentItem() == 1)
			return getTab().getMeasuredHeight()
			        + informationFragment.getContentHeight();
		return -1;
	}

}
