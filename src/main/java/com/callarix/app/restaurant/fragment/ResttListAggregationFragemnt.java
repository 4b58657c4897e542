/*
 * Shows restaurant lists in a ViewPager with a tab strip, one page for each tag label stored for
 * the logged-in user, and hands the restaurant type from its arguments to every page. The pager
 * adapter is rebuilt from the stored tags when the logged-in user changes (checked in onResume) or
 * when a RefreshTagsForResttEvent arrives. A network notice is shown when there is no connection
 * at creation and is toggled by NetworkStateEvent. The edit button opens the tag editor.
 */
package com.callarix.app.restaurant.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.app.main.fragment.ArticlesByRecomEbuyFragment;
import com.callarix.app.restaurant.RestaurantEditTagActivity;
import com.callarix.app.widget.PagerSlidingTabStrip;
import com.callarix.config.Profile;
import com.callarix.event.NetworkStateEvent;
import com.callarix.event.RefreshTagsForResttEvent;
import com.callarix.model.TagsForRestt;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ResttListAggregationFragemnt extends Fragment implements View.OnClickListener {
    public static final String TAG = ResttListAggregationFragemnt.class.getSimpleName();
    private View mRoot;
    private PagerSlidingTabStrip mTabs;
    private DisplayMetrics mMetrics;
    private ViewPager mPager;
    private LabelsPagerAdapter myPagerAdapter;

    private ImageView mAddLabels;
    /**
     * User whose tags are shown; onResume compares it with the current user to decide whether to
     * rebuild the pages.
     */
    private long loginUserId;//登录的userId
    private int resttType;
    private View network_err_notice;

    public static ResttListAggregationFragemnt newInstance(int resttType) {
        Bundle args = new Bundle();
        args.putInt("resttType", resttType);
        ResttListAggregationFragemnt f = new ResttListAggregationFragemnt();
        f.setArguments(args);
        return f;
    }

    /**
     * Needs the arguments set by newInstance; getArguments() would be null otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMetrics = getActivity().getResources().getDisplayMetrics();
        loginUserId = Profile.getUserId(getActivity());
        resttType = getArguments().getInt("resttType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is reused as in the other fragments: it is detached from its old parent
        // and not rebuilt.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
        } else {
            mRoot = inflater.inflate(R.layout.fragment_restt_list_aggregation, null);
            network_err_notice = mRoot.findViewById(R.id.network_err_notice);
            mTabs = (PagerSlidingTabStrip) mRoot.findViewById(R.id.labels);
            mPager = (ViewPager) mRoot.findViewById(R.id.pager);
            mAddLabels = (ImageView) mRoot.findViewById(R.id.edit_labels);
            mAddLabels.setOnClickListener(this);
            // Keeps up to two pages on each side of the current one alive, so their lists are not
            // rebuilt when the user swipes nearby.
            mPager.setOffscreenPageLimit(2);
            setAdapter();

            // The tab strip is attached after the pager has its adapter, and its text style is
            // then set.
            mTabs.setViewPager(mPager);
            setTabsValue();

            if (!PublicUtil.isNetworkConnected(getActivity())) {
                network_err_notice.setVisibility(View.VISIBLE);
            }
        }

        // Registration sits outside the inflate branch but is guarded, so it happens once until
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mRoot;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mAddLabels) {
            Intent intent = new Intent(getActivity(), RestaurantEditTagActivity.class);
            // Passes a one-element tag array under the "standarTags" key.
            String[] tags = {getString(R.string.feature_shop)};
            intent.putExtra("standarTags", tags);
            startActivity(intent);
        }
    }

    private void setTabsValue() {
        // 设置Tab标题文字的大小
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mMetrics));
        // 设置选中Tab文字的颜色
        mTabs.setSelectedTextColor(getResources().getColor(R.color.text_black));
        // 设置Tab文字的颜色
        mTabs.setTextColorResource(R.color.text_light);

    }

    /**
     * Reloads the current user's tags and keeps the tab strip's current index, so the pager stays
     * on the same position even though a new adapter was set.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshTagsForResttEvent event) {
        loginUserId = Profile.getUserId(getActivity());

        setAdapter();
        mTabs.notifyDataSetChanged();
        mPager.setCurrentItem(mTabs.getCurrentPosition());
    }

    public void onEventMainThread(NetworkStateEvent event) {
        if (event.networkAvailable) {
            network_err_notice.setVisibility(View.GONE);
        } else {
            network_err_notice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new adapter is created on every call, so pages are built again from the current tag list;
     * the tag count sets the page count.
     */
    private void setAdapter() {
        List<String> tags = TagsForRestt.loadTagsByUserId(loginUserId, false);
        myPagerAdapter = new LabelsPagerAdapter(getChildFragmentManager(), getResources()
                , tags.toArray(new String[tags.size()]), resttType);
        mPager.setAdapter(myPagerAdapter);
    }

    public int getPagerPosition() {
        return mPager.getCurrentItem();
    }

    /**
     * A different logged-in user means a different tag list, so the pages are rebuilt and the
     * pager returns to the first page.
     */
    @Override
    public void onResume() {
        super.onResume();

        long uid = Profile.getUserId(getActivity());
        if (uid != loginUserId) {
            loginUserId = uid;
            setAdapter();
            mTabs.notifyDataSetChanged();
            mPager.setCurrentItem(0);
        }
    }

    /**
     * Labels are fixed when the adapter is built, and mFragments caches one page per label so
     * getItem creates each page once.
     */
    public static class LabelsPagerAdapter extends FragmentPagerAdapter {
        private final String[] mLabels;
        private final Resources mResources;
        private final int resttType;
        private Fragment[] mFragments;

        public LabelsPagerAdapter(FragmentManager fm, Resources res, String[] labels, int resttType) {
            super(fm);
            mLabels = labels;
            mFragments = new Fragment[mLabels.length];
            this.resttType = resttType;
            mResources = res;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mLabels[position];
        }

        @Override
        public int getCount() {
            return mLabels.length;
        }

        @Override
        public long getItemId(int position) {
            // The stored pages are found by this id and their loaders keyed by it, so it follows
            // the label.
            return mLabels[position].hashCode();
        }

        /**
         * Out-of-range positions return null. The label matching the R.string.ebuy text gets an
         * ArticlesByRecomEbuyFragment; every other label gets a list page filtered by that label,
         * with the label's hash as its loader number.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position >= 0 && position < mLabels.length) {
                if (mFragments[position] == null) {
                    if (mLabels[position].equals(mResources.getString(R.string.ebuy))) {
                        mFragments[position] = new ArticlesByRecomEbuyFragment();
                    } else {
                        mFragments[position] = ResttListByLabelFragment.newInstance(resttType, mLabels[position], (int) getItemId(position));
                    }
                }
                fragment = mFragments[position];
            }
            return fragment;
        }
    }
}
