/*
 * Lets the user pick a restaurant position for a post and returns it to the caller as a
 * SollanorProto.RestaurantInfo result. On start it either reuses a saved latitude or asks
 * MyBaiduMap for a fresh location. It then posts a paged SearchRestaurantRequest, by location or,
 * once a city has been picked, by city name, and the response handler fills the PositionAdapter.
 * The fields mKeyWord, mPageNum, mDPCityName and isSearching carry the current query from the
 * triggers (search key, scrolling, city picker, cancel) to that handler. While a keyword is
 * active, a header row offers to create a custom restaurant through CreateRestaurantActivity, and
 * that result is also passed back.
 */
package com.callarix.app.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.config.GPSUtil;
import com.callarix.event.LocationPermissionErrorEvent;
import com.callarix.http.dianping.SearchRestaurantRequest;
import com.callarix.map.MyBaiduMap;
import com.callarix.map.MyLocation;
import com.callarix.model.City;
import com.callarix.model.Restaurant;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.util.AreaUtils;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

public class SelectPositionActivity extends BaseActivity {
    protected static final String TAG = SelectPositionActivity.class
            .getSimpleName();
    private TextView mSelectedCityTxt;
    private PositionAdapter mAdapter;
    private TextView mLoadingView;
    private ViewGroup mSearchingTipsLayout;
    private ViewGroup mSearchBarLayout;
    private ViewGroup mSearchInputLayout;
    private ViewGroup mSelectCityLayout;
    private EditText mSearchInputView;
    protected static final int REQUEST_CODE_CREATE_RESTAURANT = 100;
    public static final int REQUEST_CODE_SELECT_CITY = 200;
    private ListView mListView;
    private LinearLayout mHeaderView;
    /**
     * True from the moment a request is posted until its response arrives; location results and
     * scroll paging check it so they never start a second overlapping request.
     */
    private boolean isSearching = false;

    private TextView mHeaderViewTitle;

    /**
     * Pages are numbered from 1; comparing mPageNum with this value tells the response handler
     * whether to rebuild the list or append to it.
     */
    private static final int mFirstPage = 1;

    private int mPageNum;
    /**
     * Page size, sent with every request and reused to guess whether another page exists: a full
     * page of results means "maybe more".
     */
    private int mLimit = 10;
    private boolean mHasMore = false;

    public final static String EXTRA_RESTAURANT = "restaurant";
    // 关键字
    private String mKeyWord;
    // 城市名称，定位信息和手动选择信息都有可能有
    private String mDPCityName;

    private MyLocation mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_position);
        mSelectCityLayout = (ViewGroup) findViewById(R.id.city_select);
        mSearchBarLayout = (ViewGroup) findViewById(R.id.search_bar);
        mSearchInputLayout = (ViewGroup) findViewById(R.id.search_input_layout);
        mSearchingTipsLayout = (ViewGroup) findViewById(R.id.searching_tips_layout);
        mSelectedCityTxt = (TextView) findViewById(R.id.select_city_name);
        mLoadingView = (TextView) findViewById(R.id.loading_text);
        mSearchInputView = (EditText) findViewById(R.id.editText);
        mListView = (ListView) findViewById(R.id.list);
        mSearchInputView.clearFocus();
        // Inflated with the list as parent but not attached, so it gets list layout params; it is
        // only added as a header when a keyword search returns.
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.adapter_select_position, mListView, false);
        ((TextView) mHeaderView.findViewById(R.id.address))
                .setText(R.string.create_custom_address);
        mHeaderViewTitle = ((TextView) mHeaderView.findViewById(R.id.restaurant));
        mAdapter = new PositionAdapter(this);
        mListView.setAdapter(mAdapter);

        initListener();
        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light,
                R.string.select_address, R.drawable.ico_refresh, 0);
        // A saved latitude of zero (within Float.MIN_VALUE) is treated as "no stored position", so
        // a fresh location is requested; otherwise the saved city is shown and a first-page nearby
        // search starts at once.
        if (Math.abs(GPSUtil.getLat(this)) <= Float.MIN_VALUE) {
            doLocationOp();
        } else {
            setSelectedCityTextView(GPSUtil.getLocationBDCity(this));
            sendSearchRequestByLocation("", mFirstPage);
        }
    }

    @Override
    public void onRightActionClick() {
        showSearchingTips();
        doLocationOp();
    }

    @Override
    public void finish() {
        InputMethodUtils.hideInputMethod(this, mSearchInputView);
        super.finish();
    }

    private void sendSearchRequestByLocation(String keyWord, int pageNum) {
        // Fails only when there is neither a fresh location nor a saved latitude; mLocation may
        // still be null here when only a saved latitude exists, as on the onCreate path.
        if(mLocation == null && Math.abs(GPSUtil.getLat(this)) <= Float.MIN_VALUE) {
            PublicUtil.showToast(this, R.string.location_fail);
            mSearchingTipsLayout.setVisibility(View.GONE);
            isSearching = false;
        }else{
            isSearching = true;
            // The keyword and page are stored before posting so the response handler and the
            // scroll listener see the query that produced the results.
            mKeyWord = keyWord;
            mPageNum = pageNum;
            new SearchRestaurantRequest(keyWord, mLimit, mPageNum)
            .setLocation(mLocation).post();
        }
    }

    private void sendSearchRequestByCityName(String dpCityName, String keyWord,
            int pageNum) {
        // Shows the chosen city and remembers it, so later keyword searches and paging stay on
        // this city instead of the location.
        mSelectedCityTxt.setText(dpCityName);
        mDPCityName = dpCityName;
        isSearching = true;
        mKeyWord = keyWord;
        mPageNum = pageNum;
        new SearchRestaurantRequest(keyWord, mLimit, mPageNum)
        .setCityName(dpCityName).post();
    }

    private void doLocationOp() {
        MyBaiduMap map = MyBaiduMap.getInstance(getApplicationContext());
        map.location(new MyBaiduMap.MyLocationListener() {
            @Override
            public void receiveLocation(MyLocation result) {
                handleLocationResult(result);
            }
        });
    }

    /**
     * A located result switches back to location mode by clearing mDPCityName and saves the
     * position for later launches; a null result only hides the tip and asks the user to pick a
     * city.
     */
    private void handleLocationResult(MyLocation location) {
        if (location != null) {
            mLocation = location;
            GPSUtil.setLatLng(getApplicationContext(), mLocation);
            mDPCityName = "";
            setSelectedCityTextView(location.city);
            // Uses the current search box text, so a refresh while a keyword is typed re-runs that
            // keyword near the new position.
            if(!isSearching)
                sendSearchRequestByLocation(mSearchInputView.getText().toString()
                        .trim() , mFirstPage);
        } else {
            mSearchingTipsLayout.setVisibility(View.GONE);
            mDPCityName = "";
            mSelectedCityTxt.setText(R.string.select_city);
        }
    }

    private void setSelectedCityTextView(String bdCityName) {
        // Maps the location city name to a City and shows its dpName; an unknown name falls back
        // to the "select city" prompt.
        City city = AreaUtils.getCityByName(AreaUtils.SourceType.BD, bdCityName);
        if (city != null) {
            mSelectedCityTxt.setText(city.dpName);
        } else {
            mSelectedCityTxt.setText(R.string.select_city);
        }
    }

    private void showSearchingTips() {
        String keyWord = mSearchInputView.getText().toString().trim();
        mSearchingTipsLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(keyWord)) {
            mLoadingView.setText(R.string.searching_nearby_position);
        } else {
            mLoadingView.setText(getString(R.string.searching_keyword, keyWord));
        }
    }

    /**
     * Handles each search response: clears isSearching and hides the tip, then on errcode 0
     * rebuilds (page 1) or appends (later pages); any other errcode only shows errmsg and keeps
     * the list as is.
     */
    public void onEventMainThread(SearchRestaurantRequest.SearchRestaurantResponse response) {
        isSearching = false;
        mSearchingTipsLayout.setVisibility(View.GONE);
        if (response.errcode == 0) {
            List<Restaurant> restaurants = response.businesses;
            if (restaurants != null) {
                if (mPageNum == mFirstPage) {
                    mAdapter.clear();
                    // The adapter is detached, the header toggled, then the adapter set again,
                    // because older platform versions reject addHeaderView on a list that already
                    // has an adapter.
                    mListView.setAdapter(null);// 去掉自定义地址的headerView

                    mListView.removeHeaderView(mHeaderView);
                    // The header row exists only while a keyword is set. onItemClick treats
                    // position 0 as "create a restaurant" only while the header is present.
                    if (!TextUtils.isEmpty(mKeyWord)) {
                        mHeaderViewTitle.setText(getString(R.string.cereate_define_restaurant, mKeyWord));
                        mListView.addHeaderView(mHeaderView);
                        InputMethodUtils.hideInputMethod(this, mSearchInputView);
                    }
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.addAll(restaurants);
                for (Restaurant res : restaurants) {
                    String region = "";
                    if (res.regions != null && res.regions.size() > 0) {
                        region = res.regions.get(0);
                    }
                    Log.d(TAG, "name:" + res.name + " dpCityName" + res.city
                            + " region:" + region);
                }
                // Example: with mLimit 10, a page of 10 rows sets mHasMore true and scrolling to
                // the end asks for the next page; a page of 7 sets it false and paging stops.
                mHasMore = restaurants.size() >= mLimit;
            } else {
                // A null list on page 1 still rebuilds the header, so a keyword with no matches
                // still offers the create-restaurant row.
                mHasMore = false;
                if (mPageNum == mFirstPage) {
                    mAdapter.clear();
                    mListView.setAdapter(null);// 去掉自定义地址的headerView

                    mListView.removeHeaderView(mHeaderView);
                    if (!TextUtils.isEmpty(mKeyWord)) {
                        mHeaderViewTitle.setText(getString(R.string.cereate_define_restaurant, mKeyWord));
                        mListView.addHeaderView(mHeaderView);
                        InputMethodUtils.hideInputMethod(this, mSearchInputView);
                    }
                    mListView.setAdapter(mAdapter);
                }
            }
        } else {
            PublicUtil.showToast(this, response.errmsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_CREATE_RESTAURANT == requestCode) {
            // CreateRestaurantActivity sends the new restaurant as serialized protobuf bytes; a
            // parse failure is only logged and the activity closes without setting a result.
            if (1 == resultCode) {
                // 创建餐厅返回的数据
                try {
                    SollanorProto.RestaurantInfo resInfo = SollanorProto.RestaurantInfo
                            .parseFrom(data
                                    .getByteArrayExtra("restaurant_info"));
                    selectRestaurantFinish(resInfo);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                finish();
            }
        } else if (REQUEST_CODE_SELECT_CITY == requestCode
                && RESULT_OK == resultCode) {
            // 选择城市返回
            String dpCityName = data
                    .getStringExtra("cityName");
            // Clears the old rows at once, then searches page 1 of the picked city with no
            // keyword, so the response also drops any header.
            mAdapter.clear();
            sendSearchRequestByCityName(dpCityName, "", mFirstPage);

        }
    }

    /**
     * Hands the chosen restaurant back to the caller under EXTRA_RESTAURANT with RESULT_OK and
     * closes this screen.
     */
    private void selectRestaurantFinish(SollanorProto.RestaurantInfo resInfo) {
        Intent i = new Intent();
        i.putExtra(EXTRA_RESTAURANT, resInfo);
        setResult(RESULT_OK, i);
        finish();
    }

    private void initListener() {
        // Any touch on the list hides the keyboard; returning false leaves scrolling and item
        // clicks to the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.hideInputMethod(SelectPositionActivity.this,
                        v);
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view,
                    int position, long id) {
                // Position 0 is the create row only while a header is attached; otherwise position
                // 0 is the first restaurant.
                if (mListView.getHeaderViewsCount() > 0 && position == 0) {
                    Intent intent = new Intent(SelectPositionActivity.this,
                            CreateRestaurantActivity.class);
                    intent.putExtra("name",
                            mKeyWord);
                    startActivityForResult(intent,
                            REQUEST_CODE_CREATE_RESTAURANT);
                    ReportStatTool.getInstance(SelectPositionActivity.this
                            .getApplicationContext()).addReportStat(15);
                } else {
                    if (TextUtils.isEmpty(mKeyWord)) {
                        ReportStatTool.getInstance(
                                SelectPositionActivity.this
                                        .getApplicationContext())
                                .addReportStat(13);
                    } else {
                        ReportStatTool.getInstance(
                                SelectPositionActivity.this
                                        .getApplicationContext())
                                .addReportStat(14);
                    }
                    // getItemAtPosition on the parent view accounts for the header, so the index
                    // maps to the right restaurant either way.
                    Restaurant res = (Restaurant) parentView.getItemAtPosition(position);

                    // When the restaurant's city cannot be resolved (-1), the city id saved from
                    // the last location is used.
                    int cityId = (int) AreaUtils.getCityId(res);
                    if (cityId == -1) {
                        cityId = GPSUtil.getLocationCityId(getApplicationContext());
                    }

                    Log.d(TAG, "cityId:" + cityId);
                    SollanorProto.RestaurantInfo resInfo = SollanorProto.RestaurantInfo
                            .newBuilder().setName(res.name + res.branch_name)
                            .setAddress(res.address).setLat(res.latitude)
                            .setLon(res.longitude).setPicUrl(res.photo_url)
                            .setSource(2)
                            .setCityId(cityId)
                            .setDianpingUrl(res.business_url).build();
                    selectRestaurantFinish(resInfo);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Index just past the last visible row, updated on every scroll callback and read when
            // scrolling stops.
            private int mLastVisiableItem;

            @Override
            public void onScrollStateChanged(AbsListView restaurants,
                    int scrollState) {
                // Example: header plus 10 rows gives a count of 11; with firstVisibleItem 3 and 8
                // visible rows the value is 11, so when the list comes to rest a next page is
                // requested if mHasMore is set and no search is running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && restaurants.getCount() == mLastVisiableItem
                        && mHasMore && !isSearching) {
                    // The next page follows the same mode as the current results: location when no
                    // city was picked, otherwise that city.
                    if (TextUtils.isEmpty(mDPCityName)) {
                        sendSearchRequestByLocation(mKeyWord,
                                ++mPageNum);
                    } else {
                        sendSearchRequestByCityName(mDPCityName,
                                mKeyWord, ++mPageNum);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                mLastVisiableItem = firstVisibleItem + visibleItemCount;
            }
        });

        mSearchInputView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        boolean isSearch = false;
                        switch (actionId) {
                        // Only the search key is handled; other editor actions return false so the
                        // default handling still runs.
                        case EditorInfo.IME_ACTION_SEARCH:
                            // 搜索的时候要在关键字搜索
                            String keyName = mSearchInputView.getText()
                                    .toString().trim();
                            // An empty keyword shows a hint and consumes the key so no search is
                            // sent.
                            if (TextUtils.isEmpty(keyName)) {
                                PublicUtil.showToast(SelectPositionActivity.this, R.string.please_input_restaurant_name);
                                return true;
                            }

                            // 如果是设置城市返回的，则按城市名称搜索
                            if (TextUtils.isEmpty(mDPCityName)) {
                                sendSearchRequestByLocation(keyName, mFirstPage);
                            } else {
                                sendSearchRequestByCityName(mDPCityName,
                                        keyName, mFirstPage);
                            }
                            isSearch = true;
                            break;
                        }
                        return isSearch;
                    }
                });

        mSelectCityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectCityActiivty.launch(SelectPositionActivity.this, 0);
            }
        });
    }

    static class PositionHolder {
        TextView restaurantView;
        TextView addressView;
    }

    /**
     * Adapter resource id 0 is never used for inflation because getView inflates its own row
     * layout and caches its two text views in a PositionHolder tag.
     */
    static class PositionAdapter extends ArrayAdapter<Restaurant> {

        private LayoutInflater mInflater;

        public PositionAdapter(Context context) {
            super(context, 0);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PositionHolder holder;
            // Recycled rows reuse the holder stored in their tag instead of looking the views up
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.adapter_select_position, parent, false);
                holder = new PositionHolder();
                holder.restaurantView = (TextView) convertView
                        .findViewById(R.id.restaurant);
                holder.addressView = (TextView) convertView
                        .findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (PositionHolder) convertView.getTag();
            }
            Restaurant info = getItem(position);
            holder.restaurantView.setText(info.name + info.branch_name);
            holder.addressView.setText(info.address);
            return convertView;
        }
    }

    // 搜索
    public void onSearchBarClick(View v) {
        // Swaps the search bar for the input field and opens the keyboard on it.
        mSearchBarLayout.setVisibility(View.GONE);
        mSearchInputLayout.setVisibility(View.VISIBLE);
        mSearchInputView.requestFocus();
        InputMethodUtils.showInputMethod(this);
    }

    // 清空
    public void onCancelClick(View v) {
        mSearchBarLayout.setVisibility(View.VISIBLE);
        mSearchInputLayout.setVisibility(View.GONE);
        mSearchInputView.setText("");

        // Only when a keyword search was active does cancelling drop the header and reload the
        // keyword-free first page in the current mode; otherwise it just hides the input.
        if (!TextUtils.isEmpty(mKeyWord)) {
            mKeyWord = "";
            mListView.removeHeaderView(mHeaderView);
            if(TextUtils.isEmpty(mDPCityName))
                sendSearchRequestByLocation(mKeyWord, mFirstPage);
            else 
                sendSearchRequestByCityName(mDPCityName, mKeyWord, mFirstPage);
        }
        InputMethodUtils.hideInputMethod(this, v);
    }

    public void onEventMainThread(LocationPermissionErrorEvent event) {
        // Reached when location fails for lack of permission; shows a dialog offering the app
        // settings.
        showLocationPermissionErrorDialog();

    }

    private void showLocationPermissionErrorDialog() {
        DialogUtil.showAlertDialog(this, getString(R.string.location_permission_error_content)
                , getString(R.string.cancel), getString(R.string.open_location));
        DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                // Both buttons clear the permission error flag; the right one also opens the
                // application settings screen.
                GPSUtil.setLocationPermissionError(false);
                Intent intent2 = new Intent("android.settings.APPLICATION_SETTINGS");
                startActivityForResult(intent2, 0);
            }
        });
        DialogUtil.setLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                GPSUtil.setLocationPermissionError(false);
            }
        });
    }
}
