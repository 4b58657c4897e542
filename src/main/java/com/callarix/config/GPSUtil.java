/*
 * Saves location state in a preferences file and reads it back. setLatLng maps a raw location to a
 * city through AreaUtils and writes coordinates, map names, both city ids and a default selection
 * in one commit. The getters read those keys back with fixed fallbacks. setSelectedDPCity can
 * later replace the selection, and selectedEqualLocationCity compares the selected name with the
 * located one. The permission flag is read and written through the application singleton rather
 * than a passed context.
 */
package com.callarix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.map.MyLocation;
import com.callarix.model.City;
import com.callarix.util.AreaUtils;
import com.callarix.util.LogUtil;
import com.zxinsight.TrackAgent;

/**
 * Stores the last location and the selected city in the "com.callarix.gps" preferences file. Every
 * write uses commit(), so it blocks until the data is written.
 */
public class GPSUtil {
	private static final String PREFERENCES_NAME = "com.callarix.gps";
	private static final String TAG = GPSUtil.class.getSimpleName();
	/**
	 * Stored when no city could be resolved, and returned by the id getters when nothing has been
	 * saved.
	 */
	public static final int CITYID_ERROR = -1;
	public static final String BEIJING = "北京";
	/**
	 * Computed once when the class loads, so AreaUtils must already be able to answer at that
	 * point.
	 */
	public static final int BEIJING_CITY_ID = AreaUtils.getBeiJingCityId();
	/**
	 * The constant names double as preference keys through name(), so renaming one loses the
	 * values stored under the old key.
	 */
	public enum gKey {
		// 经纬度
		lat, lng,
		// 百度城市信息
		bdProvince, bdCity, bdRegion,
		// 定位城市id
		cityId,
		// 大众点评城市名
		dpCity,
		// 定位更新时间
		lastLocationTime,
		// 地级市id
		prefecturalCityId,
		// 用户选择的城市
		selectedDPCity,
		selectedCityId,
		// 定位权限
		permissionError
	}

	private static SharedPreferences.Editor getEditor(Context c) {
		SharedPreferences profile = getPreferences(c);
		return profile.edit();
	}


	private static SharedPreferences getPreferences(Context c) {
		return c.getSharedPreferences(PREFERENCES_NAME,0);
	}
	
	public static double getLat(Context c) {
		// Stored as a float, so only about 7 significant digits survive; returns 0 when no
		// location has been saved.
		return getPreferences(c).getFloat(gKey.lat.name(), 0);
	}
	
	public static double getLng(Context c) {
		return getPreferences(c).getFloat(gKey.lng.name(), 0);
	}
	
	public static void setLastLocationTime(Context c, long time) {
		getEditor(c).putLong(gKey.lastLocationTime.name(), time).commit();
	}
	
	public static long getLastLocationTime(Context c) {
		// Falls back to the current time, so a device that never saved a location looks freshly
		// located rather than stale.
		return getPreferences(c).getLong(gKey.lastLocationTime.name(), System.currentTimeMillis());
	}

	public static void setLatLng(Context c, MyLocation myLocation) {
		if (c == null || myLocation == null)
			return;
		// A level-3 city takes its parent's dp name and parentCityId; any other level uses its own
		// values. With no match, or a level-3 city without a parent, dpName stays empty and cityId
		// stays CITYID_ERROR.
		City city = AreaUtils.getCity(myLocation);
		String dpName = "";
		int cityId = CITYID_ERROR;
		if(city != null) {
			if(city.level == 3) {
				City prefecturalCity = city.getParentCity();
				if(prefecturalCity != null) {
					dpName = prefecturalCity.dpName;
					// 3级城市取2级ID
					cityId = city.parentCityId;
				}
			}else {
				dpName = city.dpName;
				cityId = city.cityId;
			}
			// Logs the matched city's own id next to the prefectural id that was chosen, which
			// differ for level-3 cities.
			LogUtil.d(TAG, "bdCity:" + city.bdName + " dpName:" + dpName + " cityId:" + city.cityId + " prefecturalCityId:" + cityId);
		}

		// All keys go through one editor, so a single commit writes them together. The cityId key
		// keeps the matched city's own id. If no dp name was found, the selection falls back to
		// Beijing and its id; otherwise it follows the located city and replaces any earlier
		// manual choice.
		getEditor(c).putFloat(gKey.lat.name(), (float) myLocation.latitude) //纬度
		.putFloat(gKey.lng.name(), (float) myLocation.longitude) //经度
		.putString(gKey.bdProvince.name(), myLocation.province) //百度地图省
		.putString(gKey.bdCity.name(), myLocation.city) //百度地图市
		.putString(gKey.bdRegion.name(), myLocation.district) //市区
		//  如果city != null 设置cityId
		.putInt(gKey.cityId.name(), city != null ? city.cityId : CITYID_ERROR)
		// 此处应该是二级城市的ID
		.putInt(gKey.prefecturalCityId.name(), cityId)
		// 更新最后一次定位的时间
		.putLong(gKey.lastLocationTime.name(), System.currentTimeMillis())
		// 大众点评城市名
		.putString(gKey.dpCity.name(), dpName)
		// 默认城市名为北京，在定位信息未出来之前
		.putString(gKey.selectedDPCity.name(), TextUtils.isEmpty(dpName) ? BEIJING : dpName)
		
		.putInt(gKey.selectedCityId.name(), TextUtils.isEmpty(dpName) ? BEIJING_CITY_ID : cityId).commit();
	}

	/***
	 * 
	 * @param c
	 * @return string数据 [0] 省 & [1] 城市
	 */
	public static String[] getBDLocationCities(Context c) {
		if (c == null) {
			return null;
		}
		String[] ret = new String[2];
		String city = getPreferences(c).getString(gKey.bdCity.name(), "");
		String prov = getPreferences(c).getString(gKey.bdProvince.name(), "");
		if (!TextUtils.isEmpty(prov)) {
			// indexOf finds the first 省, so the character is stripped only when its first
			// occurrence is the last character; for example, 广东省 becomes 广东.
			if (prov.indexOf("省") == prov.length() - 1) {
				prov = prov.substring(0, prov.length() - 1);
			}
			ret[0] = prov;
			ret[1] = city;
		} else {
			// An empty province gives null even when a city name is stored.
			ret = null;
		}
		return ret;
	}

	public static String getLocationCities(Context c) {
		String city = getPreferences(c).getString(gKey.bdCity.name(), "");
		String prov = getPreferences(c).getString(gKey.bdProvince.name(), "");
		String locationCities = null;
		if (!TextUtils.isEmpty(prov)) {
			if (prov.indexOf("省") == prov.length() - 1) {
				prov = prov.substring(0, prov.length() - 1);
			}
			// Joins the trimmed province and the city with a space; for example, 广东省 and 广州市 give
			// "广东 广州市".
			locationCities = new StringBuilder(prov).append(" ").append(city)
					.toString();
		} else {
			locationCities = null;
		}
		return locationCities;
	}
	public static void setSelectedDPCity(Context c, String DPCityName) {
		// Only a name that AreaUtils resolves as a DP city is saved; an unknown name changes
		// nothing and reports nothing.
		City city = AreaUtils.getCityByName(AreaUtils.SourceType.DP, DPCityName);
		if(city != null) {
			// Writes the name and the id together so they stay paired, then reports the id to
			// TrackAgent as a string.
			getPreferences(c).edit().putString(gKey.selectedDPCity.name(), DPCityName).putInt(gKey.selectedCityId.name(), city.cityId).commit();
			// 上报城市ID
			TrackAgent.currentEvent().setCityCode(city.cityId + "");
		}
	}

	public static String getSelectedDPCity(Context c) {
		// Returns Beijing until a location or a manual choice has set a name.
		return getPreferences(c).getString(gKey.selectedDPCity.name(), BEIJING);
	}

	public static int getLocationCityId(Context c) {
		return getPreferences(c).getInt(gKey.cityId.name(), CITYID_ERROR);
	}

	public static int getSelectableCityId(Context c) {
		return getPreferences(c).getInt(gKey.selectedCityId.name(), BEIJING_CITY_ID);
	}

	/**
	 * 定位的大众点评城市名
	 * @param c
	 * @return
	 */
	public static String getLocationDPCity(Context c) {
		return getPreferences(c).getString(gKey.dpCity.name(), "");
	}

	/**
	 * 
	 * @param c
	 * @return 百度地图定位城市
	 */
	public static String getLocationBDCity(Context c) {
		// Defaults to null, unlike getLocationDPCity, which defaults to an empty string.
		return getPreferences(c).getString(gKey.bdCity.name(), null); 
	}

	/**
	 * 地级市的id
	 * @param c
	 * @return
	 */
	public static int getPrefecturalCityId(Context c) {
		return getPreferences(c).getInt(gKey.prefecturalCityId.name(), CITYID_ERROR); 
	}

	/**
	 * 判断 选择城市和 定位城市是否相同
	 * @param c
	 * @return
	 */
	public static boolean selectedEqualLocationCity(Context c) {
		if (c != null) {
			String selectCity = getSelectedDPCity(c);
			String locationCity = getLocationDPCity(c);
			// Returns false when no dp city was located, so the default Beijing selection never
			// counts as matching an unknown location.
			if (!TextUtils.isEmpty(locationCity)
					&& TextUtils.equals(locationCity, selectCity)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否定位拒绝(权限不足)
	 */
	public static boolean isLocationPermissionError() {
		// Reads through the application singleton, so it fails if called before
		// SollaNorApplication.App is set.
		return getPreferences(SollaNorApplication.App).getBoolean(gKey.permissionError.name(), false);
	}
	public static void setLocationPermissionError(boolean permissionError) {
		// Writes the flag that isLocationPermissionError reads, through the same application
		// singleton.
		getEditor(SollaNorApplication.App).putBoolean(gKey.permissionError.name(), permissionError).commit();
	}
}
