/*
 * Search screen hosting the search bar card on top and swapping fragments in result_content: a
 * search tool fragment while no search is shown, and one result fragment per category. The bar's
 * callback drives the flow: a search saves the key to the tool's history and shows or updates the
 * matching result fragment, clearing the key returns to the tool, and cancel closes the screen.
 * Each result fragment is created once with its first key and receives later keys through update.
 * A layout listener shows a touch overlay when the visible window shrinks, and touching it hides
 * the keyboard.
 */
package com.callarix.app.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.search.fragment.BaseSearchResultFragment;
import com.callarix.app.search.fragment.GoodsResultFragment;
import com.callarix.app.search.fragment.ResttResultFragment;
import com.callarix.app.search.fragment.SearchToolFragment;
import com.callarix.app.search.fragment.UsersResultFragment;
import com.callarix.config.Constants;

import it.gmariotti.cardslib.library.view.CardView;

public class SearchResultActivity extends BaseActivity {
    /**
     * TYPE picks the starting category and is read in initSearchBar, falling back to the
     * restaurant type.
     */
    public static final String KEY = "searchKey";
    public static final String TYPE = "searchType";
    private static final String TAG = SearchResultActivity.class.getSimpleName();

    private int searchType = -1;
    private String mKey = null;

    private CardView searchCardView;
    private SearchBarCard searchBar;
    private SearchToolFragment searchFragment;
    private ResttResultFragment resttFragment;
    private UsersResultFragment userFragment;
    private GoodsResultFragment goodsFragment;
    private View overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
    }

    private void initView() {
        searchCardView = (CardView) findViewById(R.id.search_bar_card);
        initSearchBar();

        // The search tool is shown first; result fragments appear only after a search.
        switchToSearchTool();

        overlay = findViewById(R.id.overlay);
        overlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so normal touch handling continues
                // after the keyboard is hidden.
                searchBar.hideSoftInput();
                return false;
            }
        });

        View resultContent = findViewById(R.id.result_content);
        resultContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    private void initSearchBar() {
        int searchType = getIntent().getIntExtra(TYPE,
                SearchBarCard.SEARCH_TYPE_RESTURANT);
        searchBar = new SearchBarCard(this, searchType);
        searchBar.setOnSearchCallback(searchCallback);
        searchCardView.setRecycle(false);
        searchCardView.setForceReplaceInnerLayout(true);
        searchCardView.setCard(searchBar);
        searchCardView.requestLayout();
    }

    private void switchToSearchTool() {
        // The tool fragment is created once with the shared callback; on later returns it is
        // refreshed before being shown again.
        if (searchFragment == null) {
            searchFragment = SearchToolFragment
                    .createInstance(searchCallback);
        } else {
            searchFragment.refresh();
        }
        changeFragment(searchFragment, "searchTool");
    }

    /**
     * Runs on every layout pass of result_content. Example: with Constants.ScreenHeight 1920 and a
     * visible frame 1100 px tall, rate is about 0.57, below 0.8, so the overlay appears; at 1900
     * px the rate is about 0.99 and it is hidden.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Log.d(TAG, "onGlobalLayout");
            Rect r = new Rect();
            View view = getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(r);
            int visibleheight = r.bottom - r.top;
            float rate = (float) visibleheight / Constants.ScreenHeight;
            if (rate < 0.8) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }
        }
    };

    private SearchBarCard.OnSearchCallback searchCallback = new SearchBarCard.OnSearchCallback() {
        public void onSearchCancel() {
            finish();
        }

        // A history pick fills the bar first so it shows the chosen key. The key is saved to
        // history before the search runs, and the category comes from the bar's current tab.
        public void onSearch(String key, boolean fromHistory) {
            if (fromHistory) {
                searchBar.setKey(key);
            }
            searchFragment.getHistoryUtil().addKey(key);
            handleSearchAction(searchBar.getSearchType(), key);
        }

        @Override
        public void onKeyDelete() {
            // To search tool fragment
            switchToSearchTool();
            searchBar.showSoftInput();
        }
    };

    /**
     * Null or empty keys do nothing. Example: a first restaurant search for "pizza" creates the
     * restaurant fragment with "pizza"; a later "sushi" reuses it and passes "sushi" through
     * update in switchFragment.
     */
    private void handleSearchAction(int type, String k) {
        if (!TextUtils.isEmpty(k)) {
            mKey = k;
            searchType = type;
            BaseSearchResultFragment curFragment = null;
            switch (type) {
            case SearchBarCard.SEARCH_TYPE_RESTURANT:
                if (resttFragment == null) {
                    resttFragment = ResttResultFragment.getInstance(k);
                }
                curFragment = resttFragment;
                break;
            case SearchBarCard.SEARCH_TYPE_USER:
                if (userFragment == null) {
                    userFragment = UsersResultFragment.getInstance(k);
                }
                curFragment = userFragment;
                break;
            case SearchBarCard.SEARCH_TYPE_GOODS:
                if (goodsFragment == null) {
                    goodsFragment = GoodsResultFragment.getInstance(k);
                }
                curFragment = goodsFragment;
                break;

            // An unknown type leaves curFragment null, so nothing is shown.
            default:
                break;
            }

            if (curFragment != null) {
                switchFragment(curFragment, k);
            }
        }
    }

    /**
     * A newly added fragment already holds its key from getInstance, so update runs only when
     * changeFragment found a fragment already registered under the tag, and it targets that
     * registered instance.
     */
    private void switchFragment(BaseSearchResultFragment newFrag, String k) {
        boolean isUpdate = changeFragment(newFrag, newFrag.getTAG());
        if (isUpdate) {
            ((BaseSearchResultFragment) getSupportFragmentManager()
                    .findFragmentByTag(newFrag.getTAG())).update(k);
        }
    }

    /**
     * Returns true when the manager already holds a fragment under tag, false when target is added
     * now. If the fragment in result_content has the same class as the one to show, nothing is
     * committed and the current one stays. Otherwise the current fragment is detached, not
     * removed, so the instance stays in the manager and can be reattached later, as when returning
     * from results to the search tool.
     */
    private boolean changeFragment(Fragment target, String tag) {
        boolean isUpdate = false;
        FragmentManager fm = getSupportFragmentManager();
        Fragment oldFrag = fm.findFragmentById(R.id.result_content);
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        if (frag == null) {
            Class<?> clazz = null;
            if (oldFrag != null) {
                clazz = oldFrag.getClass();
            }

            if (clazz != null && clazz == target.getClass()) {
                return isUpdate;
            }
            if (oldFrag != null) {
                ft.detach(oldFrag);
            }
            ft.add(R.id.result_content, target, tag);
        } else {
            isUpdate = true;
            Class<?> clazz = null;
            if (oldFrag != null) {
                clazz = oldFrag.getClass();
            }

            if (clazz != null && clazz == frag.getClass()) {
                return isUpdate;
            }
            if (oldFrag != null) {
                ft.detach(oldFrag);
            }
            ft.attach(frag);
        }
        // Lets the switch run even after the activity's state is saved, at the cost that it may be
        // lost if the activity is restored.
        ft.commitAllowingStateLoss();

        return isUpdate;
    }
}
