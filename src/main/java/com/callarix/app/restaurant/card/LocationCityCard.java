/*
 * Shows the city found by location lookup and lets the user pick it. When the lookup failed, the
 * card shows a centred failure tip and cannot be clicked. Otherwise a tap stores the located city
 * as the selected one and posts a changeCity refresh on the default EventBus, but only if that
 * changed the selection; it then closes the host activity.
 */
package com.callarix.app.restaurant.card;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.config.GPSUtil;
import com.callarix.event.RefreshDataEvent;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 顯示定位城市名稱
 */
public class LocationCityCard extends Card implements View.OnClickListener {
    public LocationCityCard(Context context) {
        super(context, R.layout.card_location_city);
    }

    private TextView locationCityTV;

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        locationCityTV = (TextView)view.findViewById(R.id.location_city);
        // No click listener is attached in this branch, so the failure tip can never reach
        // onClick.
        if (GPSUtil.getLocationCityId(mContext) == -1) { //如果定位失败，显示"定位失败"
            locationCityTV.setGravity(Gravity.CENTER);
            locationCityTV.setText(R.string.location_fail_tip);
        } else {
            locationCityTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            locationCityTV.setText(GPSUtil.getLocationDPCity(mContext));
            locationCityTV.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (locationCityTV == v) {
            // The host activity is finished whether or not the city changed, so the card's context
            // must be an Activity.
            String dpCity = GPSUtil.getLocationDPCity(mContext);
            // Comparing first avoids a data refresh when the located city is already the selected
            // one.
            if (!dpCity.equals(GPSUtil.getSelectedDPCity(mContext))) {   //如果当前选择的不是定位的城市，则刷新数据
                GPSUtil.setSelectedDPCity(mContext, dpCity);
                EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent
                        .EventType.changeCity));
            }
            ((Activity)mContext).finish();
        }
    }
}
