/*
 * Lets the user enter a restaurant name and address, suggests addresses from a Baidu place search,
 * and returns the result to the caller as a serialized RestaurantInfo. Pressing search on the
 * address keyboard asks for page 0 in the city that GPSUtil.getLocationBDCity returns. Scrolling
 * to the end of the list asks for the next page while the last page was full. Results arrive in
 * poiListener, which either replaces or extends the adapter's list. Picking a suggestion fills the
 * address and remembers the place, so that confirming with that exact address adds coordinates
 * and, through reverse geocoding, a city id before the screen closes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.config.GPSUtil;
import com.callarix.map.MyBaiduMap;
import com.callarix.map.MyLocation;
import com.callarix.model.City;
import com.callarix.pb.SollanorProto;
import com.callarix.util.AreaUtils;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class CreateRestaurantActivity extends BaseActivity {

	/**
	 * Result extra that holds the RestaurantInfo as protobuf bytes.
	 */
	public static final String EXTRA_RESTAURANTINFO = "restaurant_info";
	/**
	 * Incoming extra that pre-fills the name field.
	 */
	public static final String EXTRA_NAME = "name";
	/**
	 * Passed to setResult as the result code.
	 */
	public static final int EXTRA_RESULT_CODE = 1;
	protected static final String TAG = CreateRestaurantActivity.class
			.getSimpleName();

	private ListView mListView;
	private EditText nameView;
	private EditText addressdView;
	private AddressAdapter mAdapter;

	private PoiSearch mPoiSearch;
	private PoiCitySearchOption mPoiCitySearchOption;
	/**
	 * Page size used to judge whether another page exists; it has to match the pageCapacity set on
	 * the search option in onCreate.
	 */
	private final int mPageCapacity = 20;
	/**
	 * Zero-based page of the current keyword; when it is 0, poiListener clears the list before
	 * adding results.
	 */
	private int mPageNum = 0;
	/**
	 * Set by each result: true only when the last page came back full, which lets a scroll to the
	 * end ask for more.
	 */
	private boolean mHasMore = false;
	/**
	 * Keyword of the last search, reused for the pages after it.
	 */
	private String mKeyWord;

	/**
	 * Last suggestion tapped; its coordinates are used only if the address text still equals its
	 * address when the user confirms.
	 */
	private PoiInfo mSelectedPoiInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_restaurant);
		nameView = (EditText) findViewById(R.id.restaurant_name);
		addressdView = (EditText) findViewById(R.id.restaurant_address);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new AddressAdapter(this);
		mListView.setAdapter(mAdapter);

		nameView.setText(getIntent().getStringExtra(EXTRA_NAME));
		addressdView.requestFocus();

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		// One option object is kept and changed for every search, so city, keyword and page are
		// set again on each request.
		mPoiCitySearchOption = new PoiCitySearchOption().pageCapacity(20);
		initListener();

		initActionBar(BaseActivity.ActionBarStyle.WHITE, R.drawable.ico_back_light,
				R.string.create_restaurant, 0,
				R.string.confirm);
	}

	/**
	 * Checks the name first and then the address, showing a toast for the first one that is empty;
	 * otherwise it builds the RestaurantInfo with source 1.
	 */
	@Override
	public void onRightActionClick() {
		String name = nameView.getText().toString().trim();
		String address = addressdView.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			PublicUtil.showToast(this, R.string.restraurant_name_null);
		} else if (TextUtils.isEmpty(address)) {
			PublicUtil.showToast(this, R.string.restraurant_address_null);
		} else {
			final SollanorProto.RestaurantInfo.Builder builder = SollanorProto.RestaurantInfo
					.newBuilder();
			builder.setName(name);
			builder.setAddress(address);
			builder.setSource(1);
			// Coordinates are attached only while the text still matches the chosen place: if the
			// user picks a suggestion and then edits the address, the place is ignored and the
			// result has no lat, lon or city id.
			if (mSelectedPoiInfo != null
					&& address.equals(mSelectedPoiInfo.address)) {
				builder.setLat(mSelectedPoiInfo.location.latitude);
				builder.setLon(mSelectedPoiInfo.location.longitude);
				final MyLocation location = new MyLocation();
				location.latitude = builder.getLat();
				location.longitude = builder.getLon();

				// Finishing waits for this callback; if reverse geocoding fails or gives no
				// detail, createFinish still runs and only the city id is left out.
				MyBaiduMap.getInstance(getApplicationContext()).reverseGeoCode(
						location, new OnGetGeoCoderResultListener() {

							@Override
							public void onGetReverseGeoCodeResult(
									ReverseGeoCodeResult result) {
								if (result.error == SearchResult.ERRORNO.NO_ERROR) {
									ReverseGeoCodeResult.AddressComponent address = result
											.getAddressDetail();
									if (address != null) {
										location.province = address.province;
										location.city = address.city;
										location.district = address.district;
										// Maps the province, city and district names to a City; if
										// nothing matches, cityId stays unset.
										City city = AreaUtils.getCity(location);
										if(city != null) {
											builder.setCityId(city.cityId);
											Log.d(TAG, "cityId:"+ builder.getCityId());
										}
							
									}
								}
								createFinish(builder.build());
							}

							@Override
							public void onGetGeoCodeResult(
									GeoCodeResult result) {
							}
						});
			} else {
				createFinish(builder.build());
			}
		}
	}

	/**
	 * Returns the info as bytes under EXTRA_RESTAURANTINFO, hides the keyboard and closes the
	 * screen.
	 */
	private void createFinish(SollanorProto.RestaurantInfo restaurantInfo) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESTAURANTINFO, restaurantInfo.toByteArray());
		setResult(EXTRA_RESULT_CODE, intent);
		InputMethodUtils.hideInputMethod(this, addressdView);
        finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the search instance created in onCreate.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}

	private void initListener() {
		// Touching the list hides the keyboard; returning false leaves scrolling and clicks to the
		// list itself.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				InputMethodUtils.hideInputMethod(CreateRestaurantActivity.this, v);
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long arg3) {
				// The adapter holds PoiInfo items, so this cast matches; the cursor is then moved
				// to the end of the filled text.
				PoiInfo info = (PoiInfo) parentView
						.getItemAtPosition(position);
				addressdView.setText(info.address);
				addressdView.setSelection(addressdView.getText().length());
				mSelectedPoiInfo = info;
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mLastVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// mLastVisibleItem is one past the last visible index, so it equals the count only
				// when the last row is on screen. For example, with 20 rows, first visible 14 and
				// 6 rows visible, it is 20, and stopping there requests page 1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getCount() == mLastVisibleItem && mHasMore) {
					// The page number is raised before the request, so poiListener sees a nonzero
					// page and appends instead of clearing.
					mPoiSearch.searchInCity(mPoiCitySearchOption
							.city(GPSUtil
									.getLocationBDCity(getApplicationContext()))
							.keyword(mKeyWord).pageNum(++mPageNum));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});

		addressdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for the search action, so the keyboard's other actions keep
				// their default handling.
				boolean flag = true;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					mKeyWord = addressdView.getText().toString().trim();
					if (TextUtils.isEmpty(mKeyWord)) {
						// 地址为空，请重新输入
						PublicUtil.showToast(CreateRestaurantActivity.this,
								R.string.please_input_address);
					} else {
						// A new keyword starts again at page 0, so its results replace the old
						// list.
						mPageNum = 0;
						mPoiSearch.searchInCity(mPoiCitySearchOption
								.city(GPSUtil
										.getLocationBDCity(getApplicationContext()))
								.keyword(mKeyWord).pageNum(mPageNum));
					}
				} else {
					flag = false;
				}
				return flag;
			}
		});

	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			// Drops any place whose address contains a ';' or is blank.
			List<PoiInfo> pois = new ArrayList<PoiInfo>();

			if (result.getAllPoi() != null) {
				for (PoiInfo poi : result.getAllPoi()) {
					if (!poi.address.contains(";")
							&& !TextUtils.isEmpty(poi.address.trim())) {
						pois.add(poi);
					}
				}
				if (mPageNum == 0) {
					mAdapter.clear();
				}
				mAdapter.addAll(pois);
				// Judged on the count before filtering, so a page of 20 still allows more even
				// when some places were dropped.
				mHasMore = result.getAllPoi().size() >= mPageCapacity;
			} else {
				// With no places at all, paging stops and the list stays as it was, even for page
				// 0.
				mHasMore = false;
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	/**
	 * Shows each place's address in a recycled row; resource 0 is passed because getView inflates
	 * its own layout.
	 */
	class AddressAdapter extends ArrayAdapter<PoiInfo> {

		private LayoutInflater mInflater;

		public AddressAdapter(Context context) {
			super(context, 0);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			AddressHolder holder;
			// Rows are inflated once and then reused, with the holder kept in the view tag to
			// avoid repeated lookups.
			if (convertView == null) {
				view = mInflater.inflate(
						R.layout.adapter_create_restaurant, parent, false);
				holder = new AddressHolder();
				holder.addressView = (TextView) view.findViewById(R.id.address);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AddressHolder) view.getTag();
			}
			PoiInfo info = getItem(position);
			String address = info.address;
			holder.addressView.setText(address);
			return view;
		}
	}

	/**
	 * View holder stored on each row.
	 */
	class AddressHolder {
		TextView addressView;
	}

}
