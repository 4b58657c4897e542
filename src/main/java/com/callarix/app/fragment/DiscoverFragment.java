/*
 * Hosts two child fragments, HotFragment under "hotMode" and NewestFragment under "newestMode",
 * and switches between them with two tab labels. The string currentMode is the shared selection.
 * updateTabs copies it into the tab highlight, the underline visibility and the nested TabManager.
 * TabManager attaches the selected tab's fragment in the child fragment manager and detaches the
 * one shown before. The application's posting flag forces the newest tab whenever state is
 * restored.
 */
package com.callarix.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;

import java.util.ArrayList;

/**
 * <p/>The type Discover fragment.
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds "hotMode" or "newestMode"; updateTabs treats any value other than "hotMode" as newest.
     */
    private String currentMode;

    /**
     * The App context.
     */
    protected Context appContext;
    private TabManager tabManager;

    private TextView hotTab;
    private TextView newestTab;
    private View hotLine;
    private View newestLine;

    /**
     * Set by onViewStateRestored so that the next onActivityCreated skips its own restore once.
     */
    private boolean skipNextRestore = false;

    /**
     * New instance discover fragment.
     *
     * @param currentMode the current mode
     * @param postData    the post data
     * @return the discover fragment
     */
    public static DiscoverFragment newInstance(String currentMode, byte[] postData) {
        DiscoverFragment discoverFragment = new DiscoverFragment();
        Bundle mArgs = new Bundle();
        mArgs.putString("page_type", currentMode);
        if (postData != null) {
            mArgs.putByteArray("POST_DATA", postData);
        }

        discoverFragment.setArguments(mArgs);
        return discoverFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();

        // The child fragment manager keeps the tab fragments nested in this fragment, inside
        // R.id.content.
        tabManager = new TabManager(getActivity(), getChildFragmentManager(), R.id.content);

        if (getArguments() != null) {
            currentMode = getArguments().getString("page_type");
        }
    }

    /**
     * Create view.
     *
     * @param inflater the inflater
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, null);
        hotTab = (TextView) rootView.findViewById(R.id.hot);
        newestTab = (TextView) rootView.findViewById(R.id.newest);
        hotLine = rootView.findViewById(R.id.hot_line);
        newestLine = rootView.findViewById(R.id.newest_line);

        newestTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);

        // Tabs are added on every view creation and cleared in onDestroyView, so the list never
        // holds duplicates.
        tabManager.addTab("hotMode", HotFragment.class, null);
        tabManager.addTab("newestMode", NewestFragment.class, null);

        // Without a mode from the arguments, the TabManager's last tag is used, because it
        // survives view recreation. A first start falls back to "hotMode".
        if (TextUtils.isEmpty(currentMode)) {
            currentMode = tabManager.currentTag == null ? "hotMode" : tabManager.currentTag;
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While posting, a fresh bundle replaces the saved state so restoreTabs selects
        // "newestMode".
        if (!skipNextRestore) {
            if (((SollaNorApplication) getActivity().getApplication()).posting ) {
                savedInstanceState = new Bundle();
                currentMode = "newestMode";
                savedInstanceState.putString("currentShowMode", currentMode);
            }
            // restoreTabs sets ready, which updateTabs needs before selectTab can switch
            // fragments.
            tabManager.restoreTabs(savedInstanceState);
            updateTabs();
        } else {
            skipNextRestore = false;
        }
    }

    /**
     * On post sent.
     */
    public void onPostSent(byte[] postData) {
        // Switches only when the newest tab is not already shown. The views are touched only while
        // attached.
        if (!"newestMode".equals(currentMode)) {
            currentMode = "newestMode";
            if (!isDetached()) {
                updateTabs();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A null state becomes an empty bundle so the reads and writes below are safe.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        if (!((SollaNorApplication) getActivity().getApplication()).posting ) {
            String whichTab = savedInstanceState.getString("currentShowMode");
            // A saved mode wins over the one from the arguments; otherwise the current one is kept.
            if (whichTab != null) {
                currentMode = whichTab;
            } else if (TextUtils.isEmpty(currentMode)) {
                currentMode = "hotMode";
            }
        } else {
            currentMode = "newestMode";
            savedInstanceState.putString("currentShowMode", currentMode);
        }

        // The same bundle, possibly rewritten for posting, drives both the fragment restore and
        // the tab visuals.
        tabManager.restoreTabs(savedInstanceState);
        updateTabs();

        skipNextRestore = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back by onViewStateRestored and by restoreTabs under the same key.
        outState.putString("currentShowMode", currentMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearTabs also sets ready to false, so selectTab does nothing until restoreTabs runs
        // again.
        tabManager.clearTabs();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.hot:
                // Tapping the tab already shown does nothing. Otherwise only the underline
                // animation starts here; updateTabs is not called directly.
                if (!currentMode.equals("hotMode")) {
                    currentMode = "hotMode";
                    animateTabSwitch();
                }
                break;
            case R.id.newest:
                if (!currentMode.equals("newestMode")) {
                    currentMode = "newestMode";
                    animateTabSwitch();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights one label and shows its underline, then asks TabManager to show the matching
     * fragment.
     */
    final void updateTabs() {
        if (currentMode.equals("hotMode")) {
            hotTab.setSelected(true);
            newestTab.setSelected(false);
            hotLine.setVisibility(View.VISIBLE);
            newestLine.setVisibility(View.INVISIBLE);
        } else {
            hotTab.setSelected(false);
            newestTab.setSelected(true);
            hotLine.setVisibility(View.INVISIBLE);
            newestLine.setVisibility(View.VISIBLE);
        }

        tabManager.selectTab(currentMode);
    }

    private void animateTabSwitch() {
        // Toward hot, newestLine slides left by hotLine's width. Toward newest, hotLine slides
        // from its own x to newestLine's x. Example: hotLine at x=0 and newestLine at x=100 moves
        // hotLine 100 pixels right over 200 ms.
        TranslateAnimation translateAnimation = null;
        if (currentMode.equals("hotMode")) {
            translateAnimation = new TranslateAnimation(0, -(hotLine.getWidth()), 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(hotLine.getX(), newestLine.getX(), 0, 0);
        }
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new TabLineAnimationListener(this));

        if (currentMode.equals("hotMode")) {
            newestLine.startAnimation(translateAnimation);
        } else {
            hotLine.startAnimation(translateAnimation);
        }
    }

    /**
     * Keeps the tab list and the attached tab, and turns a tag into one fragment transaction.
     */
    private static class TabManager implements TabHost.OnTabChangeListener {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabManager.TabInfo>();

        /**
         * The tab whose fragment is currently attached, or null before the first switch.
         */
        private TabInfo lastTab;

        /**
         * False until restoreTabs runs and again after clearTabs. selectTab and onTabChanged
         * ignore calls while it is false.
         */
        private boolean ready;
        private String currentTag;

        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        public TabManager(Context context, FragmentManager fragmentManager, int containerId) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public void addTab(String tag, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(tag, clss, args);
            tabs.add(info);
        }

        public void selectTab(String tag) {
            if (!ready) {
                return;
            }
            currentTag = tag;
            FragmentTransaction ft = switchTo(currentTag, null);
            if (ft != null) {
                // commitAllowingStateLoss lets a switch go through even after the host state has
                // been saved.
                ft.commitAllowingStateLoss();
            }
        }

        public void restoreTabs(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                // A bundle without the key sets currentTag to null, which the next check turns
                // into "hotMode".
                currentTag = savedInstanceState.getString("currentShowMode");
            }

            if (currentTag == null) {
                currentTag = "hotMode";
            }

            FragmentTransaction ft = null;
            for (int i = 0; i < tabs.size(); i++) {
                TabInfo tab = tabs.get(i);

                // Fragments the child manager still holds are found by tag. The current one
                // becomes lastTab and the others are detached in a single transaction.
                tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
                if (tab.fragment != null && !tab.fragment.isDetached()) {
                    if (tab.tag.equals(currentTag)) {
                        lastTab = tab;
                    } else {
                        if (ft == null) {
                            ft = fragmentManager.beginTransaction();
                        }
                        ft.detach(tab.fragment);
                    }
                }
            }

            ready = true;
            ft = switchTo(currentTag, ft);
            if (ft != null) {
                // Running the pending transactions right away applies the restore before control
                // returns.
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
        }

        public void clearTabs() {
            // currentTag and lastTab are kept, so the next restore can start from the last
            // selection.
            tabs.clear();
            ready = false;
        }

        @Override
        public void onTabChanged(String tabId) {
            if (ready) {
                currentTag = tabId;
                FragmentTransaction ft = switchTo(tabId, null);
                if (ft != null) {
                    ft.commit();
                }
            }
        }

        private FragmentTransaction switchTo(String tabId, FragmentTransaction ft) {
            TabInfo currentTabInfo = null;
            // the last tab with a matching tag wins
            for (int i = 0; i < tabs.size(); i++) {
                TabInfo tab = tabs.get(i);
                if (tab.tag.equals(tabId)) {
                    currentTabInfo = tab;
                }
            }
            // An unknown tag throws, so every tag passed in must have been added with addTab.
            if (currentTabInfo == null) {
                throw new IllegalStateException("No tab known for tag " + tabId);
            }
            // Selecting the tab already attached returns ft unchanged, which may be null.
            if (lastTab != currentTabInfo) {
                if (ft == null) {
                    ft = fragmentManager.beginTransaction();
                }
                if (lastTab != null) {
                    if (lastTab.fragment != null) {
                        ft.detach(lastTab.fragment);
                    }
                }
                if (currentTabInfo != null) {
                    if (currentTabInfo.fragment == null) {
                        // The first visit creates the fragment from its class and args and adds it
                        // under its tag. Later visits reattach the same instance.
                        currentTabInfo.fragment = Fragment.instantiate(context, currentTabInfo.clss.getName(), currentTabInfo.args);
                        ft.add(containerId, currentTabInfo.fragment, currentTabInfo.tag);
                    } else {
                        ft.attach(currentTabInfo.fragment);
                    }
                }
                lastTab = currentTabInfo;
            }
            return ft;
        }
    }
}
