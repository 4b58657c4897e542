/*
 * Switches between two modes, "ebuy" and "restaurant". Each mode shows its own child fragment in
 * R.id.content, managed by a helper over the child FragmentManager. onCreate creates the helper
 * and onCreateView registers both tabs. onViewStateRestored reconnects existing child fragments
 * through restoreState, then refreshTabs selects the tab for currentMode. A tab click changes
 * currentMode and starts an underline animation. currentMode is saved under "mode" and read back
 * on restore.
 */
package com.callarix.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.callarix.R;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {

  public TextView ebuyTab, restaurantTab;
  public View ebuyLine, restaurantLine;
  /** 当前的模式：餐馆 或者 特产 */
  public String currentMode;

  private RecommendTabHelper tabHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i("RecommendFragment", "..........onCreate");
    super.onCreate(savedInstanceState);
    // The child fragment manager makes the tab fragments belong to this fragment.
    tabHelper = new RecommendTabHelper(getActivity(), getChildFragmentManager(), R.id.content);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend, null);
    restaurantTab = (TextView) v.findViewById(R.id.recom_tv_restaurant);
    ebuyTab = (TextView) v.findViewById(R.id.recom_tv_ebuy);
    restaurantLine = v.findViewById(R.id.recom_restaurant_line);
    ebuyLine = v.findViewById(R.id.recom_ebuy_line);
    ebuyTab.setOnClickListener(this);
    restaurantTab.setOnClickListener(this);
    // The tabs are registered again on each view creation, because onDestroyView clears them.
    tabHelper.addTab("ebuy", RecomEbuyFragment.class, null);
    tabHelper.addTab("restaurant", RecomRestaurantFragment.class, null);

    if (TextUtils.isEmpty(currentMode)) {
      // The outer class can read the helper's private field. A tag left by an earlier restore or
      // switch wins over the "ebuy" default.
      currentMode = tabHelper.pendingTag == null ? "ebuy" : tabHelper.pendingTag;
    }
    return v;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // A saved mode overrides the current one; a missing one falls back to "ebuy".
    if (savedInstanceState != null) {
      String mode = savedInstanceState.getString("mode");
      currentMode = mode == null ? "ebuy" : mode;
    }
    // 恢复状态
    tabHelper.restoreState(savedInstanceState);
    // restoreState has set attached by now, so switchTo inside refreshTabs takes effect.
    refreshTabs();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Log.i("RecommendFragment", "..........onSaveInstanceState");
    outState.putString("mode", currentMode);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the tab records and the attached flag makes switchTo and onTabChanged do nothing
    // until the next restoreState.
    tabHelper.clearTabs();
  }

  @Override
  public void onClick(View v) {
    // A click on the tab already selected changes nothing; currentMode is updated before the
    // animation starts.
    if (v.getId() == R.id.recom_tv_restaurant && currentMode.equals("ebuy")) {
      currentMode = "restaurant";
      animateModeSwitch();
    } else if (v.getId() == R.id.recom_tv_ebuy && currentMode.equals("restaurant")) {
      currentMode = "ebuy";
      animateModeSwitch();
    }
  }

  /**
   * Updates the selected state and underline for the two known modes, then asks the helper for the
   * matching child fragment.
   */
  public void refreshTabs() {
    if (currentMode.equals("restaurant")) {
      restaurantTab.setSelected(true);
      ebuyTab.setSelected(false);
      restaurantLine.setVisibility(View.VISIBLE);
      ebuyLine.setVisibility(View.INVISIBLE);
    } else if (currentMode.equals("ebuy")) {
      restaurantTab.setSelected(false);
      ebuyTab.setSelected(true);
      restaurantLine.setVisibility(View.INVISIBLE);
      ebuyLine.setVisibility(View.VISIBLE);
    }
    tabHelper.switchTo(currentMode);
  }

  /**
   * 当模式有切换的时候需要切换Fragment
   */
  private void animateModeSwitch() {
    Animation anim;
    // The animation runs on the underline of the mode being left. Leaving ebuy slides the ebuy
    // line by x deltas from the ebuy line's x to the restaurant line's x. Leaving restaurant
    // slides the restaurant line left by one ebuy line width.
    if (currentMode.equals("restaurant")) {
      anim = new TranslateAnimation(ebuyLine.getX(), restaurantLine.getX(), 0, 0);
    } else {
      anim = new TranslateAnimation(0, -ebuyLine.getWidth(), 0, 0);
    }
    anim.setDuration(200);
    anim.setAnimationListener(new ModeAnimationListener(this));

    if (currentMode.equals("restaurant")) {
      ebuyLine.startAnimation(anim);
    } else {
      restaurantLine.startAnimation(anim);
    }
  }

  /**
   * 管理各模式对应的子 Fragment 的添加、显示与隐藏。
   */
  private static class RecommendTabHelper implements TabHost.OnTabChangeListener {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Kept in addTab order. selectTab scans the whole list, so with a duplicate tag the last entry
     * wins.
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * Null until restoreState or selectTab picks a tab.
     */
    private TabInfo currentTab;
    /**
     * Set only by restoreState and cleared by clearTabs; it gates switchTo and onTabChanged.
     */
    private boolean attached;
    private String pendingTag;

    static final class TabInfo {
      private final String tag;
      private final Class<?> fragmentClass;
      private final Bundle arguments;
      /**
       * Null until the fragment is found by tag in restoreState or instantiated in selectTab.
       */
      private Fragment fragment;

      TabInfo(String _tag, Class<?> _class, Bundle _args) {
        tag = _tag;
        fragmentClass = _class;
        arguments = _args;
      }
    }

    public RecommendTabHelper(Context context, FragmentManager fm, int containerId) {
      this.context = context;
      this.fragmentManager = fm;
      this.containerId = containerId;
    }

    public void addTab(String tag, Class<?> clazz, Bundle args) {
      TabInfo info = new TabInfo(tag, clazz, args);
      tabs.add(info);
    }

    /**
     * Does nothing before restoreState. commitAllowingStateLoss lets the switch be committed even
     * after state has been saved.
     */
    public void switchTo(String tag) {
      if (attached) {
        pendingTag = tag;
        FragmentTransaction transaction = selectTab(pendingTag, null);
        if (transaction != null) {
          transaction.commitAllowingStateLoss();
        }
      }
    }

    /**
     * Reads the saved tag, defaulting to "ebuy", and reconnects fragments already in the child
     * manager by tag. It detaches every live one except the pending tab, then adds the selection
     * to the same transaction. With "restaurant" saved and both found, ebuy is detached,
     * restaurant becomes currentTab, and selectTab returns that same transaction. On a first
     * launch nothing is found, and selectTab creates and adds the ebuy fragment.
     */
    public void restoreState(Bundle savedInstanceState) {

      if (savedInstanceState != null) {
        pendingTag = savedInstanceState.getString("mode");
      }
      if (pendingTag == null) {
        pendingTag = "ebuy";
      }

      FragmentTransaction trans = null;
      for (int i = 0; i < tabs.size(); i++) {
        TabInfo tab = tabs.get(i);
        tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
        if (tab.fragment != null && !tab.fragment.isDetached()) {
          if (tab.tag.equals(pendingTag)) {
            // We already have the current tab, don't do anything.
            currentTab = tab;
          } else {
            // Not the current tab, detach it.
            if (trans == null) {
              trans = fragmentManager.beginTransaction();
            }
            trans.detach(tab.fragment);
          }
        }
      }
      attached = true;
      FragmentTransaction transaction = selectTab(pendingTag, trans);

      if (transaction != null) {
        transaction.commit();
        // Runs the transaction at once so the selected child's view exists before this call
        // returns.
        fragmentManager.executePendingTransactions();
      }
    }

    public void clearTabs() {
      tabs.clear();
      attached = false;
    }

    @Override
    public void onTabChanged(String tag) {
      if (attached) {
        FragmentTransaction ft = selectTab(tag, null);
        if (ft != null) {
          ft.commit();
        }
      }
    }

    /**
     * Returns null only when the tab is unchanged and no transaction was passed in. An unknown tag
     * throws. A tab's fragment is instantiated and added with its tag the first time it is
     * selected, and attached again afterwards. The outgoing fragment is detached, so its instance
     * is kept.
     */
    private FragmentTransaction selectTab(String tag, FragmentTransaction ft) {
      TabInfo newTab = null;
      for (int i = 0; i < tabs.size(); i++) {
        TabInfo tab = tabs.get(i);
        if (tab.tag.equals(tag)) {
          newTab = tab;
        }
      }
      if (newTab == null) {
        throw new IllegalStateException("No tab known for tag " + tag);
      }
      if (currentTab != newTab) {
        if (ft == null) {
          ft = fragmentManager.beginTransaction();
        }
        if (currentTab != null && currentTab.fragment != null) {
          ft.detach(currentTab.fragment);
        }
        if (newTab != null) {
          if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.arguments);
            ft.add(containerId, newTab.fragment, newTab.tag);
          } else {
            ft.attach(newTab.fragment);
          }
        }

        currentTab = newTab;
      }
      return ft;
    }
  }
}
