/*
 * Builds the home screen: a ViewPager with three article tabs whose fragments are created on
 * demand and cached in fields, a city label that opens a hot-city popup over a dimming shader, a
 * network error banner and a question button. EventBus events keep the banner, the city label and
 * the button's fade in step with network state, city changes and list scrolling.
 * switchNewestFragment and switchFollowFragment select a tab at once and again on the next resume,
 * through flags that onResume and getItem clear.
 */
package com.callarix.app.main.fragment;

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
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.QA.QAListActivity;
import com.callarix.app.widget.PagerSlidingTabStrip;
import com.callarix.app.widget.popup.SelectHotCityPopupWindow;
import com.callarix.config.GPSUtil;
import com.callarix.event.ListScrollEvent;
import com.callarix.event.NetworkStateEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.util.PublicUtil;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

public class HomePageFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = HomePageFragment.class.getSimpleName();

    private View network_err_notice;
    /**
     * Pending tab switches. onResume applies one and clears it, and getItem clears it when asked
     * for that tab's fragment.
     */
    private boolean switchNewestFragment = false;
    private boolean switchFollowFragment = false;

    private View mRoot;
    private PagerSlidingTabStrip mTabs;
    private DisplayMetrics mMetrics;
    private ViewPager mPager;
    private MyPagerAdapter myPagerAdapter;
    private TextView mSelectCityTv;
    private SelectHotCityPopupWindow mSelectHotCityPopWindow;
    private View shader;

    //提问按钮
    private View questionBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root and its children are built only once; later calls detach the kept root from its
        // old parent and return it.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_homepage, null);
            mTabs = (PagerSlidingTabStrip) mRoot.findViewById(R.id.tabs);

            mMetrics = getActivity().getResources().getDisplayMetrics();
            mPager = (ViewPager) mRoot.findViewById(R.id.pager);
            // With three pages, a limit of 3 keeps every tab's fragment alive while the user
            // switches tabs.
            mPager.setOffscreenPageLimit(3);
            myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
            mPager.setAdapter(myPagerAdapter);
            mTabs.setViewPager(mPager);

            network_err_notice = mRoot.findViewById(R.id.network_err_notice);

            // Only the offline case is set here; NetworkStateEvent updates the banner afterwards.
            if (!PublicUtil.isNetworkConnected(getActivity())) {
                network_err_notice.setVisibility(View.VISIBLE);
            }
            setSelectCityTv();
            setTabsValue();
        } else {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null)
                parent.removeView(mRoot);
        }
        // Looked up and bound on every call, unlike the views built above.
        questionBtn = mRoot.findViewById(R.id.questionBtn);
        questionBtn.setOnClickListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRoot;
    }

    private void setSelectCityTv() {
        mSelectCityTv = (TextView) mRoot.findViewById(R.id.select_city);
        mSelectCityTv.setOnClickListener(this);
        mSelectCityTv.setText(GPSUtil.getSelectedDPCity(getActivity()));
        mSelectHotCityPopWindow = new SelectHotCityPopupWindow(getActivity(), mSelectCityTv);

        shader = mRoot.findViewById(R.id.shader);
        // The shader is shown together with the popup in onClick, hidden when the popup is
        // dismissed, and tapping it dismisses the popup.
        mSelectHotCityPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                shader.setVisibility(View.GONE);
            }
        });

        shader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectHotCityPopWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectCityTv) {
            shader.setVisibility(View.VISIBLE);
            mSelectHotCityPopWindow.show();
        } else if (v == questionBtn) {
            QAListActivity.launch(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getContext(), HomePageFragment.class.getCanonicalName());
        // Tab indexes follow MyPagerAdapter: 2 is the newest list and 1 the follow list. If both
        // flags are set, newest wins and the follow flag stays set.
        if (switchNewestFragment) {
            mTabs.setCurrentItem(2);
            switchNewestFragment = false;
        } else if (switchFollowFragment) {
            mTabs.setCurrentItem(1);
            switchFollowFragment = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with trackBeginPage in onResume under the same page name.
        StatService.trackEndPage(getContext(), HomePageFragment.class.getCanonicalName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the indicators of whichever tab fragments exist; each field stays null until
        // getItem creates it.
        if (hotFragment != null)
            hotFragment.loadFinish();

        if (newestFragment != null)
            newestFragment.loadFinish();

        if (followFragment != null)
            followFragment.loadFinish();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(RefreshDataEvent event) {
        if (event.isChangeCityTrigger()) {
            mSelectCityTv.setText(GPSUtil.getSelectedDPCity(getActivity()));
        }
    }


    private void setTabsValue() {
        // 16sp is converted to pixels for the current display.
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mMetrics));
        mTabs.setSelectedTextColor(getResources().getColor(R.color.text_black));
        mTabs.setTextColorResource(R.color.text_light);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are in tab order, and their count sets the page count, so getItem must handle
         * each index.
         */
        private final String[] titles = {"推荐", "关注", "最新"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks only when no fragment is attached for the position, and
            // the cached fields make a repeat request return the same instance. Indexes past 2
            // return null.
            switch (position) {
                case 0: {
                    if (hotFragment == null) {
                        hotFragment = new ArticlesHomeHotFragment();
                    }
                    return hotFragment;
                }
                case 1: {
                    if (followFragment == null) {
                        followFragment = new ArticlesByFollowFragment();
                    }

                    switchFollowFragment = false;
                    return followFragment;
                }
                case 2: {
                    if (newestFragment == null) {
                        newestFragment = new ArticlesByNewestFragment();
                    }
                    switchNewestFragment = false;
                    return newestFragment;
                }
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Does nothing until the tabs exist. Otherwise it selects the newest tab now and marks it to
     * be selected again on the next resume.
     */
    public void switchNewestFragment() {
        if (mTabs != null) {
            switchNewestFragment = true;
            mTabs.setCurrentItem(2);
        }
    }

    public void switchFollowFragment() {
        if (mTabs != null) {
            switchFollowFragment = true;
            mTabs.setCurrentItem(1);
        }
    }

    // 热门文章列表
    private ArticlesHomeHotFragment hotFragment;
    // 最新文章列表
    private ArticlesByNewestFragment newestFragment;

    private ArticlesByFollowFragment followFragment;

    public void onEventMainThread(NetworkStateEvent event) {
        if (event.networkAvailable) {
            network_err_notice.setVisibility(View.GONE);
        } else {
            network_err_notice.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fades the button out over 500 ms while a list scrolls and back in when it stops;
     * setFillAfter keeps the final alpha after the animation ends.
     */
    public void onEventMainThread(ListScrollEvent event) {
        if (event.isScrolling) {
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            questionBtn.startAnimation(alpha);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            questionBtn.startAnimation(alpha);
        }
    }

}
