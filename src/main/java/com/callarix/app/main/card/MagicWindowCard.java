/*
 * Card holding an auto-scrolling pager of banner fragments whose place strings come from
 * MarketingHelper. Setup stores the pager, indicator and root view, then asks the helper to
 * update. On success, the list from checkAll() drives the adapter. The card is shown only when at
 * least one place arrives, and more than one place turns on auto-scroll and the page indicator.
 */
package com.callarix.app.main.card;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.main.fragment.BannerFragment;
import com.callarix.app.widget.pageView.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.zxinsight.MarketingHelper;
import com.zxinsight.UpdateMarketingListener;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;

public class MagicWindowCard extends Card {
    private AutoScrollViewPager pager;

    public MagicWindowCard(FragmentActivity activity, FragmentManager childFragmentManager) {
        super(activity, R.layout.card_magic_window);
        fragmentManager = childFragmentManager;
    }

    private CirclePageIndicator indicator;
    /**
     * Field initialisers run after the Card constructor returns, so getContext() here sees the
     * context that constructor received.
     */
    private MarketingHelper marketingHelper = MarketingHelper.currentMarketing(getContext());
    private FragmentManager fragmentManager;
    private View mView;

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        Log.e("Logic", "Magic Window Card setupInnerViewElements...");
        pager = (AutoScrollViewPager) view.findViewById(R.id.magic_window_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.magic_window_indicator);
        mView = view;
        requestMagicWindows();
    }

    /**
     * Public so callers can ask for a refresh at any time. A failed update is ignored, so the card
     * keeps whatever it showed before.
     */
    public void requestMagicWindows() {
        marketingHelper.update(null, new UpdateMarketingListener() {
            @Override
            public void success() {
                update(marketingHelper.checkAll());
            }

            @Override
            public void failed(String s) {

            }
        });
    }

    /**
     * A null list, an empty list, or a pager not yet found all end at the hide below. Three places
     * give a three-page adapter with auto-scroll at interval 3000 and a linked indicator. One
     * place gives a single static page with the indicator gone.
     */
    private void update(ArrayList<String> magics) {
        if (magics != null) {
            int size = magics.size();
            if (size > 0 && pager != null) {
                pager.setAdapter(new FragmentAdapter(fragmentManager, magics));
                if (size > 1) {
                    pager.setInterval(3000);
                    pager.enableAutoScroll(true);
                    indicator.setViewPager(pager);
                } else {
                    pager.enableAutoScroll(false);
                    indicator.setVisibility(View.GONE);
                }
                mView.setVisibility(View.VISIBLE);
                return;
            }
        }
        // mView is null when an update arrives before setup, so the hide is guarded.
        if (mView != null)
            mView.setVisibility(View.GONE);
    }

    /**
     * Builds one BannerFragment per place string on demand, by pager position.
     * FragmentStatePagerAdapter can drop and rebuild pages that are off screen.
     */
    public static class FragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

        private ArrayList<String> mMagicPlaces;

        public FragmentAdapter(FragmentManager fm, ArrayList<String> magics) {
            super(fm);
            mMagicPlaces = magics;
        }

        @Override
        public Fragment getItem(int position) {
            return BannerFragment.newInstance(mMagicPlaces.get((position)));
        }

        @Override
        public int getIconResId(int index) {
            // Returns the index itself as the icon resource id.
            return index;
        }

        @Override
        public int getCount() {
            return mMagicPlaces.size();
        }
    }

    /**
     * Both auto-scroll controls do nothing until setup has found the pager, and act only while
     * isActivated() reports true.
     */
    public void stopAutoScrollPager() {
        if (pager != null && pager.isActivated()) {
            pager.stopAutoScroll();
        }
    }

    public void startAutoScrollPager() {
        if (pager != null && pager.isActivated()) {
            pager.startAutoScroll();
        }
    }
}
