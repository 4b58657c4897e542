/*
 * Shows one restaurant's name, deal batches, address, phone numbers and opening hours, hiding each
 * row when its data is empty. The RestaurantInfo arrives serialized in the arguments from
 * createInstance and is read in onCreateView, or later through setRestInfo; both paths fill the
 * views in initRestt. Tapping the address asks the host activity for its map, tapping the phones
 * opens a popup with the parsed numbers, and tapping the deals opens the restaurant's web page and
 * reports a stat.
 */
package com.callarix.app.restaurant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.restaurant.adapter.DPFavorableAdapter;
import com.callarix.app.widget.listview.LinearListView;
import com.callarix.app.widget.popup.TelPhonePopWindow;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;

import java.util.List;

public class RestaurantInformationFragment extends Fragment implements View.OnClickListener{
	
	private View divider;
	private TextView resttName;
	private LinearListView mFavorableListView;
	private TextView address;
	private LinearLayout addressLL;
	private LinearLayout DPFavorableLL;
	private TextView telphone;
	private LinearLayout telphoneLL;
	private TextView clock;
	private LinearLayout clockLL;
	private RestaurantInfo info;
	private TelPhonePopWindow phoneWindow;
	private ScrollView infoContainer;
	
	/**
	 * The "info" key must match the one read back in onCreateView.
	 */
	public static RestaurantInformationFragment createInstance(RestaurantInfo info){
		RestaurantInformationFragment fr = new RestaurantInformationFragment();
		Bundle args = new Bundle();
		args.putSerializable("info", info);
		fr.setArguments(args);
		return fr;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_restaurant_detail_information, container, false);
		divider = view.findViewById(R.id.divider);
		resttName = (TextView) view.findViewById(R.id.restt_name);
		DPFavorableLL = (LinearLayout) view.findViewById(R.id.dianping_favorable_ll);
		mFavorableListView = (LinearListView) view.findViewById(R.id.dianping_favorable_list);
		addressLL = (LinearLayout) view.findViewById(R.id.restaurant_address_ll);
		address = (TextView) view.findViewById(R.id.restaurant_address);
		telphoneLL = (LinearLayout) view.findViewById(R.id.restaurant_telphone_ll);
		telphone = (TextView) view.findViewById(R.id.restaurant_telphone);
		clockLL = (LinearLayout) view.findViewById(R.id.restaurant_clock_ll);
		clock = (TextView) view.findViewById(R.id.restaurant_clock);
		infoContainer = (ScrollView) view.findViewById(R.id.infoContainer);
		addressLL.setOnClickListener(this);
		telphoneLL.setOnClickListener(this);
		DPFavorableLL.setOnClickListener(this);
		// The popup is created before initRestt runs, because initRestt hands it the parsed phone
		// numbers.
		phoneWindow = new TelPhonePopWindow(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			info = (RestaurantInfo) args.getSerializable("info");
			initRestt();
		}
		return view;
	}
	
	/**
	 * initRestt writes into views bound in onCreateView, so this only works once the view exists.
	 */
	public void setRestInfo(RestaurantInfo info) {
		this.info = info;
		initRestt();
	}

	private void initRestt() { 
		if(info != null) {
			resttName.setText(getString(R.string.restaurant_detail_restt_name_format, info.resttName));
			// The deals row is shown only when the stored bytes parse into a non-empty list; the
			// adapter gets 3 and false as its options.
			List<SollanorProto.BatchDealsInfo> batches = PBConvertUtils.parseBatchesFrombyte(info.batch);
			if(batches != null && batches.size() > 0) {
				DPFavorableLL.setVisibility(View.VISIBLE);
				mFavorableListView.setAdapter(new DPFavorableAdapter(getActivity(), 
						3, false, batches));
			} else {
				DPFavorableLL.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(info.address)) {
				addressLL.setVisibility(View.GONE);
			} else {
				// The address is wrapped in an HTML <u> tag so it shows underlined.
				address.setText(Html.fromHtml("<u>" + 
						getString(R.string.restaurant_detail_restaurant_address, info.address) + "</u>"));
				addressLL.setVisibility(View.VISIBLE);
			}
			if(info.telephone == null || info.telephone.length <= 0) {
				telphoneLL.setVisibility(View.GONE);
			} else {
				telphoneLL.setVisibility(View.VISIBLE);
				List<String> telphones = PBConvertUtils.parseBytesToStringList(info.telephone);
				// The text is cleared first so repeated calls do not append; numbers are joined by
				// newlines, e.g. ["A","B"] becomes "A\nB".
				telphone.setText("");
				if(telphones != null && telphones.size() > 0) {
					int size = telphones.size();
					for(int i = 0 ; i < size ; i++) {
						if(i > 0) {
							telphone.append("\n");
						}
						telphone.append(telphones.get(i));
					}
					phoneWindow.setPhones(telphones);
				}
			}
			if(TextUtils.isEmpty(info.shopHours)) {
				clockLL.setVisibility(View.GONE);
			} else {
				clockLL.setVisibility(View.VISIBLE);
				clock.setText(info.shopHours);
			}
		}
	}
	
	/**
	 * Bottom edge of the divider in pixels relative to its parent, or 0 before the view exists.
	 */
	public int getContentHeight() {
		return divider != null ? divider.getBottom() : 0;
	}

	@Override
	public void onClick(View v) {
		// The cast requires the host activity to be a RestaurantDetailActivity.
		if(v == addressLL) {
			((RestaurantDetailActivity)getActivity()).startMap();
		} else if(v == telphoneLL) {
			phoneWindow.show();
		} else if(v == DPFavorableLL) {
			WebActivity.launch(getActivity(), info.dianpingUrl, null);
			ReportStatTool.getInstance(getActivity()).addReportStat(38);
		}
	}

	/**
	 * True while the scroll view is not scrolled down at all.
	 */
	public boolean isListAtTop() {
		return infoContainer.getScrollY() == 0;
	}
}
