/*
 * Lets the user enter a restaurant name and address, suggests addresses from a Baidu POI city
 * search in a list, and returns the result to the caller. The search object is created in
 * onCreate, wired to a listener object holding this activity, and destroyed in onDestroy. The list
 * and address-field listeners also receive this activity; keyword, pageNum, isLoading and
 * selectedPoi are package-visible and are not changed in this file. Confirming checks both fields,
 * builds a RestaurantInfo message and hands back its bytes.
 */
package com.callarix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.common.AppUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;
import com.callarix.util.KeyboardUtils;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;

public class CreateRestaurantActivity extends BaseActivity {

	protected static final String TAG3 = CreateRestaurantActivity.class.getSimpleName();

	private EditText nameEdit;
	EditText addressEdit;
	private ListView resultList;
	PoiAdapter adapter;

	PoiSearch poiSearch;
	PoiCitySearchOption searchOption;
	String keyword;
	int pageNum = 0;
	private final int pageCapacity = 20;
	boolean isLoading = false;

	PoiInfo selectedPoi;

	/**
	 * Created during field initialisation, before onCreate runs, and registered with poiSearch
	 * there.
	 */
	OnGetPoiSearchResultListener poiListener = new AddressSearchResultListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_restaurant);
		nameEdit = (EditText) findViewById(R.id.restaurant_name);
		addressEdit = (EditText) findViewById(R.id.restaurant_address);
		resultList = (ListView) findViewById(R.id.list);
		adapter = new PoiAdapter(this);
		resultList.setAdapter(adapter);

		// The name may come prefilled from the launching intent, while focus goes to the address
		// field.
		nameEdit.setText(getIntent().getStringExtra("name"));
		addressEdit.requestFocus();

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiListener);
		// Each search page returns up to pageCapacity (20) results.
		searchOption = new PoiCitySearchOption().pageCapacity(pageCapacity);
		setListeners();

		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
				R.string.create_restaurant, 0, R.string.confirm);
	}

	@Override
	public void onShare() {
		String name = nameEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			CommonUtils.showToast(this, R.string.restraurant_name_null);
			return;
		}
		if (TextUtils.isEmpty(address)) {
			CommonUtils.showToast(this, R.string.restraurant_address_null);
			return;
		}
		SollanorProto.RestaurantInfo.Builder builder = SollanorProto.RestaurantInfo
				.newBuilder();
		builder.setName(name);
		builder.setAddress(address);
		builder.setUserId(AppUtils.getCurrentUser(this));
		builder.setType(1);
		// Coordinates are added only when a POI was chosen and its address still exactly equals
		// the trimmed typed address. Editing the address after picking a suggestion therefore
		// drops them.
		if (selectedPoi != null && address.equals(selectedPoi.address)) {
			builder.setLatitude(selectedPoi.location.latitude);
			builder.setLongitude(selectedPoi.location.longitude);
		}
		SollanorProto.RestaurantInfo info = builder
				.build();
		Intent intent = new Intent();
		intent.putExtra("restaurant_info", info.toByteArray());
		// Result code 1 is RESULT_FIRST_USER, not RESULT_OK, so the caller must test for 1. The
		// message travels as bytes under restaurant_info.
		setResult(1, intent);
		KeyboardUtils.hideKeyboard(this, addressEdit);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the search object before the activity is torn down.
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		super.onDestroy();
	}

	private void setListeners() {
		resultList.setOnTouchListener(new ResultListTouchListener(this));
		resultList.setOnItemClickListener(new ResultListItemClickListener(this));
		resultList.setOnScrollListener(new ResultListScrollListener(this));
		addressEdit.setOnEditorActionListener(new AddressEditorActionListener(this));
	}

	class PoiAdapter extends ArrayAdapter<PoiInfo> {

		private LayoutInflater inflater;

		public PoiAdapter(Context context) {
			// getView is overridden to inflate its own row layout, so the base resource id is left
			// as 0.
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AddressViewHolder holder = null;
			// A row is inflated and its holder stored in the tag only when no recycled view is
			// passed in; otherwise the stored holder is reused.
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_create_restaurant,
						parent, false);
				holder = new AddressViewHolder();
				holder.addressText = (TextView) view.findViewById(R.id.address);
				view.setTag(holder);
			} else {
				holder = (AddressViewHolder) view.getTag();
			}
			PoiInfo info = getItem(position);
			String address = info.address;
			holder.addressText.setText(address);
			return view;
		}
	}

	class AddressViewHolder {
		TextView addressText;
	}
}
