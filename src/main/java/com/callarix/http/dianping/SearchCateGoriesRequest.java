/*
 * Fetches the category list for one fixed city from the categories metadata endpoint. getSign
 * covers only the city entry, because sign and appkey are put into the map after the signature is
 * computed, and the parsed body is returned.
 */
package com.callarix.http.dianping;

import android.content.Context;

import com.callarix.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * 获取分类列表
 */
public class SearchCateGoriesRequest extends DianPingHttpRequest<HttpResponse>{
	
	@Override
	protected HttpResponse prepareAndExecuteRequest(Context context) {
		Map<String, String> options = new HashMap<String, String>();
		options.put("city", "广州");
		
		String sign = getSign(options);
		options.put("sign", sign);
		options.put("appkey", "YOUR_APP_KEY");
		SearchCategoriesInterface service = getRestAdapter().create(
				SearchCategoriesInterface.class);
		return service.getResponse(options);
	}

	/**
	 * The return type HttpResponse means only errcode and errmsg are read from the body.
	 */
	public static interface SearchCategoriesInterface{
		@GET("/metadata/get_categories_with_businesses")
		HttpResponse getResponse(@QueryMap Map<String, String> map);
	}
}
