/*
 * Hosts three recommendation tabs, for e-commerce, restaurants and followed users, in one
 * container, and the nested TabManager keeps one child fragment per tag. The root view is inflated
 * once and kept when the view is recreated. onCreateView registers the tabs, and h restores the
 * mode and calls restoreState, which makes setCurrentTab take effect. currentMode holds the
 * selected tag: clicks change it, and updateTabs mirrors it in the tab views, the TabSelectView
 * position and the child fragment shown. The mode is saved under the key mode, which restoreState
 * also reads.
 */
package com.callarix.app.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.TabSelectView;

import java.util.ArrayList;

public class RecommendFragment extends Fragment implements View.OnClickListener {
    //表示当前选择的模式 restaurant ebuy follow
    public String currentMode;
    /**
     * Kept across onCreateView calls and reused instead of inflated again.
     */
    private View rootView;
    //餐馆和电商或者推荐关注的选择
    //餐馆的tab
    public TextView restaurantTab;
    public TextView ebuyTab;
    public TextView followTab;
    private TabSelectView tabSelectView;
    private TabManager tabManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使用自定义tabmanager
        tabManager = new TabManager(getActivity(),k(), R.id.content);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        //view只需要inflate一次就可以了
        if (rootView != null) {
            // A reused root still attached to the previous container must be removed from it,
            // since adding a view that already has a parent throws.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend, null);
            restaurantTab = (TextView) rootView.findViewById(R.id.recom_tv_restaurant);
            ebuyTab = (TextView) rootView.findViewById(R.id.recom_tv_ebuy);
            followTab = (TextView) rootView.findViewById(R.id.recom_tv_follow);
            tabSelectView = (TabSelectView) rootView.findViewById(R.id.recom_tsv);
            ebuyTab.setOnClickListener(this);
            restaurantTab.setOnClickListener(this);
            followTab.setOnClickListener(this);
        }
        // Tabs are registered every time the view is created. A tag already present gets another
        // entry, and changeTab resolves a tag to the last matching entry.
        tabManager.addTab("ebuy",RecomEbuyFragment.class,null);
        tabManager.addTab("restaurant",RecomRestaurantFragment.class,null);
        tabManager.addTab("follow",FollowArticleFragment.class,null);
        // Fills currentMode only when it is empty, taking the tab manager's tag if it has one and
        // ebuy otherwise.
        if (TextUtils.isEmpty(currentMode)) {
            currentMode = tabManager.getCurrentTab() == null ? "ebuy" : tabManager.getCurrentTab();
        }
        return rootView;
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
        //如果是来自恢复，则恢复数据
        if (savedInstanceState != null) {
            String mode = savedInstanceState.getString("mode");
            currentMode = mode == null ? "ebuy" : mode;
        }
        //恢复默认的值
        tabManager.restoreState(savedInstanceState);
        // Must come after restoreState, which sets the initialized flag; without it, setCurrentTab
        // does nothing.
        updateTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under mode, the key read both in h and by TabManager.restoreState.
        outState.putString("mode",currentMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void e() {
        super.e();
        // Empties the tab list and clears initialized, so tabs must be added and restoreState
        // called again before switching works.
        tabManager.clear();
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab already selected leaves currentMode as it is. updateTabs still runs,
        // but changeTab finds lastTab unchanged and opens no transaction.
        if(v.getId()==R.id.recom_tv_restaurant && !currentMode.equals("restaurant")){
            currentMode = "restaurant";
        }else if(v.getId()==R.id.recom_tv_ebuy && !currentMode.equals("ebuy")){
            currentMode = "ebuy";
        }else if(v.getId()==R.id.recom_tv_follow && !currentMode.equals("follow")){
            currentMode = "follow";
        }
        updateTabs();
    }

    /** 更新selectview样式*/
    public void updateTabs(){
        // TabSelectView positions are ebuy 0, restaurant 1 and follow 2. An unknown mode changes
        // no styles but still reaches setCurrentTab, where changeTab throws once the manager is
        // initialized.
        if(currentMode.equals("restaurant")){
            restaurantTab.setSelected(true);
            ebuyTab.setSelected(false);
            followTab.setSelected(false);
            tabSelectView.setCurrentPosition(1);
        }else if(currentMode.equals("ebuy")){
            ebuyTab.setSelected(true);
            restaurantTab.setSelected(false);
            followTab.setSelected(false);
            tabSelectView.setCurrentPosition(0);
        }else if(currentMode.equals("follow")){
            followTab.setSelected(true);
            restaurantTab.setSelected(false);
            ebuyTab.setSelected(false);
            tabSelectView.setCurrentPosition(2);
        }
        tabManager.setCurrentTab(currentMode);

    }

//---------------------使用TabManager替代tabhost的功能--------------------
    /**
     * Keeps one fragment per tab in a single container and switches
     * between them by tag.
     */
    static class TabManager implements TabHost.OnTabChangeListener {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        /**
         * Tag of the tab to show, set by restoreState and by setCurrentTab.
         */
        private String currentTab;
        /**
         * False until restoreState runs and again after clear. While it is false, setCurrentTab
         * and onTabChanged do nothing.
         */
        private boolean initialized;
        /**
         * The tab whose fragment was last put into the container. changeTab compares against it to
         * skip switching to the same tab.
         */
        private TabInfo lastTab;

        /**
         * One registered tab: its tag, the class and arguments used to create its fragment, and
         * the fragment once created or found by tag.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clazz;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clazz = _class;
                args = _args;
            }
        }

        public TabManager(Context context,FragmentManager fragmentManager, int containerId) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        /**
         * 添加一个tab
         * @param tabSpec
         * @param clss
         * @param args
         */
        public void addTab( String tabSpec, Class<?> clss, Bundle args) {

            // There is no duplicate check, so each call appends an entry.
            TabInfo info = new TabInfo(tabSpec, clss, args);

            tabs.add(info);
        }

        /**
         *
         * @param tag 使用tag就可以切换tab了
         */
        public void setCurrentTab(String tag){
            // Before restoreState has run, the requested tag is dropped, not stored for later.
            if(initialized){
                this.currentTab = tag;
                // With null passed in, changeTab opens a transaction only if the tab really
                // changes, so a null result means there is nothing to apply.
                FragmentTransaction ft = changeTab(currentTab, null);
                if(ft!=null){
                    ft.b();
                }
            }
        }

        public String getCurrentTab(){
            return currentTab;
        }

        /**
         * 恢复状态：如果此时bundle存在数据，则恢复后获取恢复后的tag，已存在且不是当前需要显示的fragment从事务中移出显示
         * @param bundle
         */
        public void restoreState(Bundle bundle){
            if(bundle!=null){
                // The tab is read from the "mode" key; when it is missing, "ebuy" is
                // used.
                currentTab = bundle.getString("mode");
            }
            if(currentTab==null){
                currentTab = "ebuy";
            }
            FragmentTransaction transaction = null;
            // After recreation, fragments for these tags may already exist in the fragment
            // manager. Each one found for which m() is false is attached to its TabInfo. The one
            // matching currentTab becomes lastTab, and the others are passed to one shared
            // transaction, opened on the first of them.
            for(int i =0;i<tabs.size();i++){
                TabInfo tabInfo = tabs.get(i);
                tabInfo.fragment = this.fragmentManager.findFragmentByTag(tabInfo.tag);
                if(tabInfo.fragment!=null && !tabInfo.fragment.m()){
                    if(tabInfo.tag.equals(currentTab)){
                        this.lastTab = tabInfo;
                    }else{
                        if (transaction == null) {
                            transaction = this.fragmentManager.beginTransaction();
                        }
                        transaction.b(tabInfo.fragment);
                    }
                }
            }
            // Marks the manager ready for later switches. The switch below reuses any transaction
            // opened above, so the other tabs' changes and the current tab go in together.
            initialized = true;
            FragmentTransaction ft = changeTab(currentTab, transaction);
            if(ft!=null){
                ft.a();
                this.fragmentManager.b();
            }
        }

        public void clear(){
            tabs.clear();
            initialized = false;
        }

        @Override
        public void onTabChanged(String tabId) {
            if (initialized) {
                //tab变化，则切换到此次的
                FragmentTransaction ft = changeTab(tabId, null);
                if(ft!=null){
                    ft.a();
                }
            }
        }

        /**
         * 切换tab
         * @param tag
         * @param transaction
         * @return
         */
        private FragmentTransaction changeTab(String tag,FragmentTransaction transaction){
            // Scans all tabs without stopping, so for repeated tags the last entry wins. A tag
            // that was never added throws IllegalStateException.
            TabInfo newTab = null;
            for (int i=0; i<tabs.size(); i++) {
                TabInfo tabInfo = tabs.get(i);
                if (tabInfo.tag.equals(tag)) {
                    newTab = tabInfo;
                }
            }
            if (newTab == null) {
                throw new IllegalStateException("No tab known for tag " + tag);
            }
            // For the same tab, the given transaction comes back untouched, which is null when the
            // caller passed none.
            if (this.lastTab != newTab) {
                if (transaction == null) {
                    transaction = this.fragmentManager.beginTransaction();
                }
                if (this.lastTab != null&&this.lastTab.fragment!=null) {
                    transaction.b(this.lastTab.fragment);
                }
                if (newTab != null) {
                    // A tab shown for the first time gets its fragment instantiated from the class
                    // name and args and put into the container under its tag. That tag is what
                    // restoreState searches for after recreation.
                    if (newTab.fragment == null) {
                        newTab.fragment = Fragment.instantiate(this.context, newTab.clazz.getName(), newTab.args);
                        transaction.a(this.containerId, newTab.fragment, newTab.tag);
                    } else {
                        transaction.c(newTab.fragment);
                    }
                }
                // Updated only when a switch is made, so the next call compares against the tab
                // now shown.
                this.lastTab = newTab;
            }
            return transaction;
        }
    }
}
