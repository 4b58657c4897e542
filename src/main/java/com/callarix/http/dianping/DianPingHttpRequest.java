package com.callarix.http.dianping;

import com.callarix.http.HttpRequest;
import com.callarix.http.HttpResponse;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import retrofit.RestAdapter;

/**
 * 大众点评开放平台请求基类: 接口地址和请求签名。
 * 子类在 prepareAndExecuteRequest 里放好查询参数, 用 getSign 签名后再加上 sign 和 appkey。
 */
public abstract class DianPingHttpRequest<T extends HttpResponse> extends HttpRequest<T> {
	/**
	 * 接口地址 (设置项): 每次建 RestAdapter 时读取。
	 */
	public static String ENDPOINT = "http://127.0.0.1:8080/v1";

	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	@Override
	protected RestAdapter getRestAdapter() {
		super.ENDPOINT = ENDPOINT;
		return super.getRestAdapter();
	}

	/**
	 * 签名: appkey + 按参数名排序的 (名 + 值) + secret, 取 SHA-1, 大写十六进制。
	 */
	protected String getSign(Map<String, String> params) {
		StringBuilder text = new StringBuilder(APP_KEY);
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		text.append(APP_SECRET);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8"));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				sign.append(String.format("%02X", b & 0xff));
			}
			return sign.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
