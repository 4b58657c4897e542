/*
 * Asks the region metadata endpoint for one fixed city. Only the city parameter is passed to
 * getSign; sign and appkey are added afterwards, so they are not included in the signing input.
 */
package com.callarix.http.dianping;

import android.content.Context;

import com.callarix.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

public class DianPingRegionRequest extends DianPingHttpRequest<HttpResponse>{
	
	@Override
	protected HttpResponse prepareAndExecuteRequest(Context context) {
		Map<String, String> options = new HashMap<String, String>();
		options.put("city", "北京");
		
		String sign = getSign(options);
		options.put("sign", sign);
		options.put("appkey", "YOUR_APP_KEY");
		SearchRegionInterface service = getRestAdapter().create(
				SearchRegionInterface.class);
		return service.getResponse(options);
	}

	/**
	 * Used through getRestAdapter, whose error handler dispatches an error bean before any failure
	 * is rethrown to execute.
	 */
	public static interface SearchRegionInterface{
		@GET("/metadata/get_regions_with_businesses")
		HttpResponse getResponse(@QueryMap Map<String, String> map);
	}
}
