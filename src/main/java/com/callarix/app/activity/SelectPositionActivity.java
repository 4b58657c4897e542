/*
 * Searches nearby restaurants page by page and returns the chosen one, or a custom one, to the
 * caller as serialized RestaurantInfo bytes. searchRestaurants records the keyword and page, posts
 * a SearchRestaurantRequest and shows a progress bar. The response comes back on the main thread
 * through the EventBus in onEventMainThread, which fills RestaurantAdapter and, for a non-empty
 * keyword on the first page, adds a header row offering a custom entry. The response carries no
 * keyword or page, so the handler relies on the keyword, page and searching fields set by the
 * latest request.
 */
package com.callarix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.common.AppUtils;
import com.callarix.http.dianping.SearchRestaurantRequest;
import com.callarix.model.Restaurant;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;
import com.callarix.util.KeyboardUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectPositionActivity extends BaseActivity {
	protected static final String TAG13 = SelectPositionActivity.class.getSimpleName();

	private LinearLayout searchBar;
	private RelativeLayout searchInputLayout;
	private RelativeLayout searchingTips;
	private TextView loadingText;
	private ListView listView;
	private RestaurantAdapter adapter;
	private LinearLayout createHeader;
	private TextView restaurantNameView;
	EditText searchInput;
	/**
	 * Keyword and page of the latest request; a newer search overwrites what any reply is compared
	 * against.
	 */
	String keyword;
	int page;
	/**
	 * True while a request is in flight; onShare ignores the confirm action while it is set.
	 */
	boolean searching = false;
	int firstPage = 1;
	private int pageSize = 10;
	/**
	 * True when the last page came back full, e.g. 10 of pageSize 10; false when the page was
	 * shorter or the list was null.
	 */
	boolean hasMore = false;

	class RestaurantViewHolder {
		TextView name;
		TextView address;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_position);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		searchInputLayout = (RelativeLayout) findViewById(R.id.search_input_layout);
		searchingTips = (RelativeLayout) findViewById(R.id.searching_tips_layout);
		loadingText = (TextView) findViewById(R.id.loading_text);
		searchInput = (EditText) findViewById(R.id.editText);
		listView = (ListView) findViewById(R.id.list);
		searchInput.clearFocus();
		// Inflated from the row layout but not attached; its address text is set once here, and
		// only the name changes per search.
		createHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.adapter_select_position, listView, false);
		((TextView) createHeader.findViewById(R.id.address)).setText(R.string.create_custom_address);
		restaurantNameView = (TextView) createHeader.findViewById(R.id.restaurant);
		adapter = new RestaurantAdapter(this);
		listView.setAdapter(adapter);
		bindListeners();
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.select_address, R.drawable.location_icon, 0);
		EventBus.getDefault().register(this);
		// The first search uses an empty keyword and page 1, so the progress text shows the
		// nearby-search message.
		searchRestaurants("", firstPage);
	}

	@Override
	public void onShare() {
		if (!searching) {
			searchRestaurants(searchInput.getText().toString().trim(), firstPage);
		}
	}

	@Override
	public void finish() {
		Log.d(TAG13, "finish");
		KeyboardUtils.hideKeyboard(this, searchInput);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	final void searchRestaurants(String keyword, int page) {
		// a zero value means no location is available
		if (Math.abs(AppUtils.getLatitude(this)) <= Float.MIN_VALUE) {
			// Float.MIN_VALUE is the smallest positive float, so only a latitude of exactly zero
			// (or a subnormal one) lands here; no request is posted and searching is cleared.
			CommonUtils.showToast(this, R.string.location_closed);
			searchingTips.setVisibility(View.GONE);
			searching = false;
		} else {
			searching = true;
			this.keyword = keyword;
			this.page = page;
			new SearchRestaurantRequest(keyword, pageSize, this.page).post();
			// Only the first page shows the progress bar; later pages load without it.
			if (page == firstPage) {
				if (TextUtils.isEmpty(keyword)) {
					searchingTips.setVisibility(View.VISIBLE);
					loadingText.setText(R.string.searching_nearby_position);
				} else {
					searchingTips.setVisibility(View.VISIBLE);
					loadingText.setText(this.getString(R.string.searching_keyword, keyword));
				}
			}
		}

	}

	public void onEventMainThread(SearchRestaurantRequest.SearchRestaurantResponse response) {
		// Cleared before the error check, so a failed reply still allows a new search.
		searching = false;
		searchingTips.setVisibility(View.GONE);
		if (response.errcode == 0) {
			List<Restaurant> businesses = response.businesses;
			if (businesses != null) {
				if (page == firstPage) {
					adapter.clear();
					// The adapter is detached while the header is swapped, because older platform
					// versions accept addHeaderView only before setAdapter.
					listView.setAdapter(null);
					listView.removeHeaderView(createHeader);
					if (!TextUtils.isEmpty(keyword)) {
						restaurantNameView.setText(this.getString(R.string.cereate_define_restaurant, keyword));
						listView.addHeaderView(createHeader);
						KeyboardUtils.hideKeyboard(this, searchInput);
					}
					listView.setAdapter(adapter);
				}
				// Later pages append; only a first-page reply clears the list.
				adapter.addAll(businesses);
				if (businesses.size() < pageSize) {
					hasMore = false;
				} else {
					hasMore = true;
				}
			} else {
				// A null list ends paging; on the first page the list is still rebuilt, so a
				// keyword with no hits still offers the custom-entry header.
				hasMore = false;
				if (page == firstPage) {
					adapter.clear();
					listView.setAdapter(null);
					listView.removeHeaderView(createHeader);
					if (!TextUtils.isEmpty(keyword)) {
						restaurantNameView.setText(this.getString(R.string.cereate_define_restaurant, keyword));
						listView.addHeaderView(createHeader);
						KeyboardUtils.hideKeyboard(this, searchInput);
					}
					listView.setAdapter(adapter);
				}
			}
		} else {
			// On a nonzero errcode the list is left as it was and only errmsg is shown.
			CommonUtils.showToast(this, response.errmsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another screen returns RestaurantInfo bytes under "restaurant_info"; they are parsed and
		// passed on unchanged.
		if (requestCode == 100 && resultCode == 1) {
			try {
				SollanorProto.RestaurantInfo restaurant = SollanorProto.RestaurantInfo.parseFrom(data.getByteArrayExtra("restaurant_info"));
				returnRestaurant(restaurant);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

			// Reached whether or not parsing succeeded; on a parse failure the screen closes with
			// no result set.
			finish();
		}

	}

	private void returnRestaurant(SollanorProto.RestaurantInfo restaurant) {
		Intent intent = new Intent();
		// The restaurant is serialized again under "restaurant", with RESULT_OK.
		intent.putExtra("restaurant", restaurant.toByteArray());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void bindListeners() {
		listView.setOnTouchListener(new SearchTouchListener(this));
		listView.setOnItemClickListener(new RestaurantItemClickListener(this));
		listView.setOnScrollListener(new RestaurantScrollListener(this));
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
	}

	public void onSearchBarClick(View v) {
		searchBar.setVisibility(View.GONE);
		searchInputLayout.setVisibility(View.VISIBLE);
		searchInput.requestFocus();
		KeyboardUtils.showKeyboard(SelectPositionActivity.this);
	}

	public void onCancelClick(View v) {
		searchBar.setVisibility(View.VISIBLE);
		searchInputLayout.setVisibility(View.GONE);
		searchInput.setText("");
		// A new search runs only if the last one had a keyword; cancelling with no keyword keeps
		// the current nearby list.
		if (!TextUtils.isEmpty(keyword)) {
			keyword = "";
			listView.removeHeaderView(createHeader);
			searchRestaurants(keyword, firstPage);
		}
		KeyboardUtils.hideKeyboard(this, v);
	}

	class RestaurantAdapter extends ArrayAdapter<Restaurant> {

		private LayoutInflater inflater;

		public RestaurantAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RestaurantViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_select_position, parent, false);
				viewHolder = new RestaurantViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.restaurant);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RestaurantViewHolder) convertView.getTag();
			}
			// When a header is present, ListView wraps this adapter, so the positions here never
			// include the header row.
			Restaurant restaurant = getItem(position);
			viewHolder.name.setText(restaurant.name);
			viewHolder.address.setText(restaurant.address);
			return convertView;
		}
	}

}
