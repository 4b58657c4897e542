/*
 * Shows a drop-down list of hot cities from a string array resource, 5 dp below and to the right
 * of an anchor TextView that displays the current city. Tapping the last row launches
 * SelectableCityActivity; tapping any other row stores that city through GPSUtil and posts a
 * changeCity RefreshDataEvent on EventBus, but only when it differs from the anchor's text. The
 * adapter reads the stored city on every row bind, highlighting the matching row, or the last row
 * when the stored city is not one of the hot cities.
 */
package com.callarix.app.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.restaurant.SelectableCityActivity;
import com.callarix.config.GPSUtil;
import com.callarix.event.RefreshDataEvent;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class SelectHotCityPopupWindow extends PopupWindow  implements OnItemClickListener{
    private Activity context;
    private TextView mAnchorTextView;
    private ListView mListView;
    private HotCityAdapter mAdapter;
    /**
     * 5 dp converted to pixels once, used as both the x and y offset for showAsDropDown.
     */
    private int dp_5;
    public SelectHotCityPopupWindow(Activity activity, TextView mAnchorView) {
        this.context = activity;
        this.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mAnchorTextView = mAnchorView;
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_window_select_hot_city, null);
        mListView = (ListView) rootView.findViewById(R.id.list);

        this.setContentView(rootView);

        // A non-null background together with outside touch lets a tap outside the list close the
        // popup.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);

        mAdapter = new HotCityAdapter(activity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Taps on the content area not taken by a list row close the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dp_5 = PublicUtil.dip2px(context, 5);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes first on every tap, whichever branch follows.
        dismiss();
        // The last position always opens the full city list, e.g. with 8 rows a tap on position 7
        // launches the activity rather than picking a city.
        if(position == mListView.getCount() - 1){
            SelectableCityActivity.launch(context);
        } else {
            String dpCityName = mAdapter.getItem(position);
            // Compared with the trimmed anchor text, so picking the city already shown stores
            // nothing and posts no event.
            String curSelectedCityName = mAnchorTextView.getText().toString().trim();

            if(!dpCityName.equals(curSelectedCityName)) {
                GPSUtil.setSelectedDPCity(context, dpCityName);
                EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.changeCity));
            }
        }

    }

    public void show() {
        // Guards against a second showAsDropDown call while the popup is already open.
        if(!isShowing()) {
            showAsDropDown(mAnchorTextView, dp_5, dp_5);
        }
    }

    static class HotCityAdapter extends ArrayAdapter<String>{

        private List<String> hotCities;
        public HotCityAdapter(Context context) {
            super(context, R.layout.adapter_popup_window_select_hot_city_item);
            // Kept as a separate list so getView can test whether the stored city is one of the
            // hot cities.
            hotCities = Arrays.asList(context.getResources().getStringArray(R.array.hot_cities));
            addAll(hotCities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Read on each bind rather than cached, so the highlight follows whatever city is
            // stored at the time the row is drawn.
            String selectedDPCity = GPSUtil.getSelectedDPCity(getContext());
            if(getItem(position).equals(selectedDPCity)) {
                view.setBackgroundColor(0xFFF2F2F2);
            } else if(position == getCount() - 1 && !hotCities.contains(selectedDPCity)){
                view.setBackgroundColor(0xFFF2F2F2);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }

    }
}
