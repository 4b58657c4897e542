/*
 * Asks the city metadata endpoint for cities, sending no query parameters other than sign and
 * appkey. getSign runs on the empty map before those two keys are added, so neither is part of
 * what is signed.
 */
package com.callarix.http.dianping;

import android.content.Context;

import com.callarix.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

public class DianPingCityRequest extends DianPingHttpRequest<HttpResponse>{
	
	@Override
	protected HttpResponse prepareAndExecuteRequest(Context context) {
		Map<String, String> options = new HashMap<String, String>();
		
		String sign = getSign(options);
		options.put("sign", sign);
		options.put("appkey", "YOUR_APP_KEY");
		SearchCityInterface service = getRestAdapter().create(
				SearchCityInterface.class);
		return service.getResponse(options);
	}

	/**
	 * Retrofit builds the implementation of this interface, and the endpoint path is joined to the
	 * adapter's ENDPOINT.
	 */
	public static interface SearchCityInterface{
		@GET("/metadata/get_cities_with_businesses")
		HttpResponse getResponse(@QueryMap Map<String, String> map);
	}

}
