/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): searchInCity looks through
 * com.baidu.location.LocationSettings.places plus the fix itself (named by its address) for
 * those whose name or address holds the keyword and whose city matches (either name holding the
 * other, or none given), and answers the requested page on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || mDestroyed) {
            return false;
        }
        List<LocationSettings.Place> candidates = new ArrayList<LocationSettings.Place>(LocationSettings.places);
        candidates.add(new LocationSettings.Place(LocationSettings.address, LocationSettings.address,
                LocationSettings.city, LocationSettings.latitude, LocationSettings.longitude));
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (LocationSettings.Place p : candidates) {
            if (sameCity(option.mCity, p.city) && (contains(p.name, option.mKeyword) || contains(p.address, option.mKeyword))) {
                PoiInfo info = new PoiInfo();
                info.name = p.name;
                info.address = p.address;
                info.city = p.city;
                info.location = new LatLng(p.latitude, p.longitude);
                found.add(info);
            }
        }
        int capacity = option.mPageCapacity > 0 ? option.mPageCapacity : 10;
        int from = Math.max(0, option.mPageNum) * capacity;
        List<PoiInfo> page = null;
        if (from < found.size()) {
            page = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + capacity)));
        }
        final PoiResult result = new PoiResult(page);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mDestroyed) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    private static boolean contains(String text, String keyword) {
        return keyword == null || keyword.length() == 0 || (text != null && text.contains(keyword));
    }

    private static boolean sameCity(String asked, String city) {
        if (asked == null || asked.length() == 0 || city == null || city.length() == 0) {
            return true;
        }
        return asked.contains(city) || city.contains(asked);
    }
}
