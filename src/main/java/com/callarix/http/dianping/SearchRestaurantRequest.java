/*
 * Searches for businesses and returns the parsed count, total and business list. The query holds
 * either a city name or coordinates with a radius, plus an optional keyword, a fixed category
 * list, limit and page. getSign is run over all of these before sign and appkey are added, and the
 * call goes to find_businesses. setLocation and setCityName return this so they can be chained
 * before execute.
 */
package com.callarix.http.dianping;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.GPSUtil;
import com.callarix.http.HttpResponse;
import com.callarix.map.MyLocation;
import com.callarix.model.Restaurant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * 根据关键字搜索商家
 */
public class SearchRestaurantRequest extends
		DianPingHttpRequest<SearchRestaurantRequest.SearchRestaurantResponse> {
	private static final String KEYWORD = "keyword";
	private final String keyword;
	/**
	 * A latitude of zero means no location was given, so the coordinates are then read from
	 * GPSUtil.
	 */
	private double latitude = 0, longitude = 0 ;// 经纬度，为0时使用GPS
	private int limit;
	private int page;
	private String cityName;

	public SearchRestaurantRequest(String keyword, int limit, int page) {
		this.keyword = keyword;
		this.limit = limit;
		this.page = page;
	}

	public SearchRestaurantRequest setLocation(MyLocation myLocation) {
		// A null location leaves the previous coordinates unchanged.
		if(myLocation != null){
			this.longitude = myLocation.longitude;// 经纬度
			this.latitude = myLocation.latitude;// 经纬度
		}
		return this;
	}
	
	public SearchRestaurantRequest setCityName(String cityName){
		this.cityName = cityName;
		return this;
	}

	@Override
	protected SearchRestaurantResponse prepareAndExecuteRequest(Context context) {
		Map<String, String> options = new HashMap<String, String>();
		// 添加经纬度 或者 城市
		if(!TextUtils.isEmpty(cityName)){
			options.put("city", cityName);
		} else {
			setLatitudeAndLongitude(context, options);
		}
		// 如果关键字不为空，则添加
		if (!TextUtils.isEmpty(keyword)) {
			options.put(KEYWORD, keyword);
		}
		options.put("category", "美食,咖啡厅,茶馆,酒吧,DIY手工坊");
		// The int is turned into text by string concatenation, for example 20 becomes "20".
		options.put("limit", "" + limit);
		options.put("out_offset_type", "1");
		options.put("page", "" + page);
		
		String sign = getSign(options);
		options.put("sign", sign);
		options.put("appkey", "YOUR_APP_KEY");
		SearchRestaurantInterface service = getRestAdapter().create(
				SearchRestaurantInterface.class);
		return service.getResponse(options);
	}

	public void setLatitudeAndLongitude(Context context,
			Map<String, String> options) {
		double lat;
		double lng;
		// Double.MIN_VALUE is the smallest positive double, so this holds only when latitude is 0.
		// Longitude is not checked, so a latitude of exactly 0 still falls back to GPS.
		if (Math.abs(latitude) <= Double.MIN_VALUE) {// 经纬度如果为默认值
			lat = GPSUtil.getLat(context);
			lng = GPSUtil.getLng(context);
		} else {// 已经用户输入了经纬度
			lat = latitude;
			lng = longitude;
		}
		options.put("latitude", "" + lat);
		options.put("longitude", "" + lng);
		options.put("radius", "5000");
		options.put("sort", "7");
		options.put("offset_type", "1");
	}

	public static interface SearchRestaurantInterface {
		@GET("/business/find_businesses")
		SearchRestaurantResponse getResponse(@QueryMap Map<String, String> map);
	}

	/**
	 * Gson fills these public fields by name from the JSON body, and the list stays null if
	 * businesses is absent.
	 */
	public static class SearchRestaurantResponse extends HttpResponse{
		public String status;
		public int count;
		public int total_count;
		public List<Restaurant> businesses;
	}
}
