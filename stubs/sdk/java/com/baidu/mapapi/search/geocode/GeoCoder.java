/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): reverseGeoCode answers, on the
 * main thread, the address parts of the fix in com.baidu.location.LocationSettings (whatever
 * point is asked; RESULT_NOT_FOUND when the setting has no city).
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSettings;

public class GeoCoder {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.mLocation == null) {
            return false;
        }
        ReverseGeoCodeResult.AddressComponent detail = null;
        if (LocationSettings.city != null && LocationSettings.city.length() > 0) {
            detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = LocationSettings.province;
            detail.city = LocationSettings.city;
            detail.district = LocationSettings.district;
            detail.street = LocationSettings.street;
            detail.streetNumber = LocationSettings.streetNumber;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(detail);
        final OnGetGeoCoderResultListener listener = mListener;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
