/*
 * Presents a topic's articles as two swipeable pages, each a fragment built for one topic id, with
 * a tab strip bound to the pager. The constructor inflates the layout, styles the tabs and
 * attaches an adapter that creates both fragments up front. The adapter keeps the outer fragment
 * fields pointing at whichever instances the pager actually attaches. isIntercepted and
 * refreshCurrent read those fields to act on the page currently shown.
 */
package com.callarix.app.widget.topicmultis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.topics.HotTopicArtsFragment;
import com.callarix.app.topics.NewestTopicArtsFragment;
import com.callarix.app.widget.PagerSlidingTabStrip;
import com.callarix.app.widget.shopmultis.MultiContent;

public class MultiContentView implements MultiContent {

    private long topicId;

    private View content;

    private ViewPager pager;

    private PagerSlidingTabStrip tabView;

    private HotTopicArtsFragment hotFragment;

    private NewestTopicArtsFragment newestFragment;

    /**
     * Fixed two-page adapter. As an inner class it writes the enclosing view's fragment fields, so
     * it must be built after topicId is set.
     */
    class TopicViewPagerAdapter extends FragmentPagerAdapter {

        public TopicViewPagerAdapter(FragmentManager fm) {
            super(fm);
            // Both fragments exist before any page is shown, so the fields are non-null as soon as
            // the constructor returns.
            hotFragment = HotTopicArtsFragment.newInstance(topicId);
            newestFragment = NewestTopicArtsFragment.newInstance(topicId);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? hotFragment : newestFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds instead
            // of calling getItem, for example after the activity is recreated. The fields are
            // repointed to the instance really shown, so isListAtTop and refresh reach the visible
            // fragment.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                hotFragment = (HotTopicArtsFragment)item;
            } else if (position == 1) {
                newestFragment = (NewestTopicArtsFragment)item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence ch;
            switch (position) {
                case 0:
                    ch = "热门";
                    break;
                case 1:
                    ch = "最新";
                    break;
                default:
                    // Not reached while getCount returns 2; the base class would return null.
                    ch = super.getPageTitle(position);
                    break;
            }
            return ch;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public MultiContentView(Context context, FragmentManager fm, long topicId) {
        this.topicId = topicId;
        content = LayoutInflater.from(context).inflate(R.layout.topics_multi_content_view,
                null);
        tabView = (PagerSlidingTabStrip)content.findViewById(R.id.tab);
        // Converts 16sp to pixels with the display's scaled density, then truncates to int; at a
        // scaled density of 2.0 this gives 32px.
        tabView.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f,
                tabView.getResources().getDisplayMetrics()));
        tabView.setSelectedTextColor(tabView.getResources().getColor(R.color.text_black));
        tabView.setTextColorResource(R.color.text_light);
        pager = (ViewPager)content.findViewById(R.id.pager);
        TopicViewPagerAdapter adapter = new TopicViewPagerAdapter(fm);
        pager.setAdapter(adapter);
        // The strip is bound after the adapter is set, so it can read the page count and titles.
        tabView.setViewPager(pager);
    }

    @Override
    public View getTab() {
        return tabView;
    }

    @Override
    public View getView() {
        return content;
    }

    /**
     * Reports whether the visible page's list is scrolled to its top. It returns false for any
     * other position or a null fragment; on page 1, for example, it returns
     * newestFragment.isListAtTop().
     */
    @Override
    public boolean isIntercepted() {
        int curr = pager.getCurrentItem();
        // 0:hotFragment ; 1:newestFragment;
        if (curr == 0) {
            if (hotFragment != null)
                return hotFragment.isListAtTop();
        } else if (curr == 1) {
            if (newestFragment != null)
                return newestFragment.isListAtTop();
        }
        return false;
    }

    @Override
    public int getCurrentPageHeight() {
        // Returns the constant MATCH_PARENT (-1) for every page, not a measured pixel height.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setCurrentChange(int page) {
        pager.setCurrentItem(page);
    }

    /**
     * Reloads only the page currently shown; positions other than 0 and 1 do nothing.
     */
    public void refreshCurrent() {
        switch (pager.getCurrentItem()) {
            case 0:
                hotFragment.refresh();
                break;
            case 1:
                newestFragment.refresh();
                break;
            default:
                break;
        }
    }
}
