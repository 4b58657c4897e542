/*
 * Top-level restaurants screen with a two-way switch: each side hosts a
 * ResttListAggregationFragemnt (type 1 for the first tab, type 2 for the second), created on first
 * selection and swapped in the child container by detach and attach. The title bar has a city
 * label that opens a hot-city popup over a shade view, and a search button. The city label is
 * updated from a RefreshDataEvent marked as a city change, and page time is tracked with
 * StatService between onResume and onPause.
 */
package com.callarix.app.restaurant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.search.SearchResultActivity;
import com.callarix.app.widget.SwitchTabLayout;
import com.callarix.app.widget.popup.SelectHotCityPopupWindow;
import com.callarix.config.GPSUtil;
import com.callarix.event.RefreshDataEvent;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

/**
 * 餐廳Tab页(精选/附近)
 */
public class ResttListTabFragment extends Fragment implements SwitchTabLayout.TabSwitchListener, View.OnClickListener {
    public static final String TAG = ResttListTabFragment.class.getSimpleName();
    /**
     * onSwitch matches the tab names by string equality, so these labels also pick the fragment:
     * index 0 gives type 1 and index 1 gives type 2.
     */
    private static final String[] SWITCHTABS = {"精选", "附近"};
    /**
     * Both fragments are cached once created, so switching back reattaches the same instance with
     * its state.
     */
    private ResttListAggregationFragemnt mRecommentFragment, mNearFragment;
    private View mRoot;
    private SwitchTabLayout mSwitchTabs;
    private View toSearch;
    private TextView mSelectCityTv;
    private SelectHotCityPopupWindow mSelectHotCityPopWindow;
    private View shader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is reused and only detached from its old parent; only the search button is
        // looked up and wired again.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
        } else {
            mRoot = inflater.inflate(R.layout.fragment_restt_list_tab, null);

            mSwitchTabs = (SwitchTabLayout) mRoot.findViewById(R.id.switchTabs);
            mSwitchTabs.setSwitchTabListener(this);
            mSwitchTabs.setTabs(SWITCHTABS);

            //顶部标题栏的初始化
            setSelectHotCityTV();
        }
        toSearch = mRoot.findViewById(R.id.toSearch);
        toSearch.setOnClickListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRoot;
    }

    /**
     * 選擇熱點城市
     */
    private void setSelectHotCityTV() {
        // The shade is shown when the popup opens and hidden when it is dismissed, and a tap on
        // the shade dismisses the popup, so the shade and popup stay in step.
        mSelectCityTv = (TextView) mRoot.findViewById(R.id.select_city);
        mSelectCityTv.setOnClickListener(this);
        mSelectCityTv.setText(GPSUtil.getSelectedDPCity(getActivity()));

        mSelectHotCityPopWindow = new SelectHotCityPopupWindow(getActivity(), mSelectCityTv);
        shader = mRoot.findViewById(R.id.shader);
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
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing under the class name; onPause ends it with the same name so the pair
        // matches.
        StatService.trackBeginPage(getContext(), ResttListTabFragment.class.getCanonicalName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getContext(), ResttListTabFragment.class.getCanonicalName());
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectCityTv) {
            shader.setVisibility(View.VISIBLE);
            mSelectHotCityPopWindow.show();
        } else if (v == toSearch) {
            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
            // Opens the search screen with search type 0.
            intent.putExtra("searchType", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onSwitch(String tabName) {

        if (SWITCHTABS[0].equals(tabName)) {
            // isFirst is true only when the fragment was just created, which tells attachFrag to
            // add it instead of reattaching it.
            boolean isFirst = false;
            if (mRecommentFragment == null) {
                mRecommentFragment = ResttListAggregationFragemnt.newInstance(1);
                isFirst = true;
            }

            attachFrag(mRecommentFragment, isFirst);

        } else if (SWITCHTABS[1].equals(tabName)) {
            boolean isFirst = false;
            if (mNearFragment == null) {
                mNearFragment = ResttListAggregationFragemnt.newInstance(2);
                isFirst = true;
            }

            attachFrag(mNearFragment, isFirst);
        }
    }

    /**
     * 切换Fragment
     *
     * @param fragment
     * @param isFirst  第一次加载Fragment
     */
    private void attachFrag(Fragment fragment, boolean isFirst) {
        // Does nothing if the fragment is already in the container. The first fragment is simply
        // added; otherwise the old one is detached, keeping it in the manager for later, and the
        // new one is added the first time or reattached after that.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment oldF = fm.findFragmentById(R.id.content);
        if (oldF == fragment) {
            return;
        }

        if (oldF == null) {
            ft.add(R.id.content, fragment);
        } else {
            ft.detach(oldF);
            if (isFirst) {
                ft.add(R.id.content, fragment);
            } else {
                ft.attach(fragment);
            }
        }

        // commit() runs the transaction later on the main thread, not at once.
        ft.commit();
    }

    ///////////////////////////////////////////////////
    //                                              //
    //               處理事件                        //
    //                                              //
    ///////////////////////////////////////////////////
    public void onEventMainThread(RefreshDataEvent event) {
        // Only city-change events update the label; other RefreshDataEvents are ignored here.
        if (event.isChangeCityTrigger()) {
            mSelectCityTv.setText(GPSUtil.getSelectedDPCity(getActivity()));
        }
    }

}
