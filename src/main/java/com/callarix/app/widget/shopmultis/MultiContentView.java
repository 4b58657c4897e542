/*
 * Builds a two-tab view for a product detail screen: one page from the bright fragment, and one
 * notice page whose fragment depends on the product's type. The constructor inflates the layout,
 * wires tab clicks and page changes to this object, and selects the first tab. A tab click only
 * moves the pager, and the pager's page-selected callback then updates the tab states. The adapter
 * keeps each fragment it creates or restores in this object's fields, so isIntercepted can ask the
 * visible page whether its list is at the top.
 */
package com.callarix.app.widget.shopmultis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callarix.R;
import com.callarix.app.welfare.WelfareBrightFragment;
import com.callarix.app.welfare.WelfareGoodsNoticeFragment;
import com.callarix.app.welfare.WelfareRestNoticeFragment;
import com.callarix.model.GoodsDetail;
import com.callarix.pb.SollanorMall;
import com.callarix.report.ReportStatTool;
import com.google.protobuf.InvalidProtocolBufferException;

public class MultiContentView implements MultiContent, ViewPager.OnPageChangeListener, View.OnClickListener {
    private View content;
    private View tab;
    private LinearLayout tab_brightness;
    private LinearLayout tab_notice;
    private ViewPager pager;
    private GoodsDetail mProduct;
    private WelfareBrightFragment brightFragment;
    private WelfareRestNoticeFragment restNoticeFragment;
    private WelfareGoodsNoticeFragment goodsNoticeFragment;


    /**
     * The product must not be null, because building the second page reads its proType field.
     */
    public MultiContentView(Context context, FragmentManager fm, GoodsDetail product) {
        this.mProduct = product;
        content = LayoutInflater.from(context).inflate(R.layout.welfare_multi_content_view, null);
        tab = content.findViewById(R.id.tab);
        pager = (ViewPager) content.findViewById(R.id.pager);
        tab_brightness = (LinearLayout) content.findViewById(R.id.tab_bright);
        tab_notice = (LinearLayout) content.findViewById(R.id.tab_notice);
        tab_brightness.setOnClickListener(this);
        tab_notice.setOnClickListener(this);
        // 创建页面适配器
        MultiPagerAdapter adapter = new MultiPagerAdapter(fm);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // Marks the first tab as selected before any swipe. The pager is already on page 0, so no
        // page change follows.
        switchTabView(tab_brightness);
    }

    @Override
    public View getTab() {
        return tab;
    }

    @Override
    public View getView() {
        return content;
    }

    @Override
    public boolean isIntercepted() {
        // Returns false while the visible page's fragment is not yet known. On page 1 the
        // restaurant notice is checked first, matching the order getItem uses to pick between the
        // two.
        int current = pager.getCurrentItem();
        if (current == 0) {
            if (brightFragment != null) {
                return brightFragment.isListAtTop();
            }
        } else if (current == 1) {
            if (restNoticeFragment != null) {
                return restNoticeFragment.isListAtTop();
            }
            if (goodsNoticeFragment != null) {
                return goodsNoticeFragment.isListAtTop();
            }
        }
        return false;
    }

    /**
     * Sets the enabled state on the layout and its first child, so the tab needs at least one
     * child. The disabled tab is the selected one.
     */
    private void enableTabView(LinearLayout v) {
        v.setEnabled(true);
        v.getChildAt(0).setEnabled(true);
    }

    private void disableTabView(LinearLayout v) {
        v.setEnabled(false);
        v.getChildAt(0).setEnabled(false);
    }

    /**
     * Keeps exactly one tab disabled, the one matching the page, and moves the pager to that page.
     */
    private void switchTabView(View v) {
        if (v == tab_brightness) {
            disableTabView(tab_brightness);
            enableTabView(tab_notice);
            pager.setCurrentItem(0);
        } else if (v == tab_notice) {
            enableTabView(tab_brightness);
            disableTabView(tab_notice);
            pager.setCurrentItem(1);
        }
    }

    /**
     * Stores every fragment it returns in the outer fields, including ones the FragmentManager
     * restores without calling getItem, so isIntercepted and onPageSelected still reach them after
     * recreation.
     */
    class MultiPagerAdapter extends FragmentPagerAdapter {

        public MultiPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object f = super.instantiateItem(container, position);
            if (f instanceof WelfareBrightFragment) {
                brightFragment = (WelfareBrightFragment) f;
            } else if (f instanceof WelfareRestNoticeFragment) {
                restNoticeFragment = (WelfareRestNoticeFragment) f;
            } else if (f instanceof WelfareGoodsNoticeFragment) {
                goodsNoticeFragment = (WelfareGoodsNoticeFragment) f;
            }
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; getCount keeps requests inside that range.
            Fragment fr = null;
            if (position == 0) {
                if (brightFragment == null) {
                    brightFragment = WelfareBrightFragment.newInstance(mProduct);
                }
                fr = brightFragment;
            } else if (position == 1) {
                // proType 2 items carry a serialized ResttCombo. If it fails to parse, the goods
                // notice page is shown instead.
                if (mProduct.proType == 2) {
                    if (restNoticeFragment == null) {
                        try {
                            // If parsing fails, restNoticeFragment stays null and the goods notice
                            // is built instead. A later call for page 1 tries the parse again.
                            restNoticeFragment = WelfareRestNoticeFragment.newInstance(SollanorMall.ResttCombo.parseFrom(mProduct.resttCombo));
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                            if (goodsNoticeFragment == null) {
                                goodsNoticeFragment = WelfareGoodsNoticeFragment.newInstance(mProduct);
                            }
                        }
                    }
                    // Example: proType 2 with unreadable combo bytes leaves restNoticeFragment
                    // null, so the goods notice fragment fills page 1.
                    fr = restNoticeFragment != null ? restNoticeFragment : goodsNoticeFragment;
                } else {
                    if (goodsNoticeFragment == null) {
                        goodsNoticeFragment = WelfareGoodsNoticeFragment.newInstance(mProduct);
                    }
                    fr = goodsNoticeFragment;
                }
            }
            return fr;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each time page 0 is shown, its list returns to the top, and page 1 records report stat
        // 30.
        if (position == 0) {
            switchTabView(tab_brightness);
            if (brightFragment != null) {
                brightFragment.scrollToTop();
            }
        } else {
            switchTabView(tab_notice);
            ReportStatTool.getInstance(pager.getContext()).addReportStat(30);
        }
    }

    /**
     * Only moves the pager. The tab enabled states change later in onPageSelected.
     */
    @Override
    public void onClick(View v) {
        if (v == tab_brightness) {
            pager.setCurrentItem(0);
        } else if (v == tab_notice) {
            pager.setCurrentItem(1);
        }
    }


    @Override
    public int getCurrentPageHeight() {
        // Always returns -1, whatever page is showing.
        return -1;
    }
}
