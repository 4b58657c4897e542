/*
 * Holds the WeChat Pay app id, merchant number and API key as constants; AppRegister reads APP_ID
 * to register the app.
 */
package com.callarix.app.orders.wxpay;

public class WXPayCfg {
	
	/**
	 * 微信开放平台申请到的app id 
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * 微信商户平台的商户号 
     */
    public static final String MCH_ID = "YOUR_WX_MCH_ID";
    /**
     * 微信商户平台的API密钥
     */
    public static final String API_KEY = "YOUR_WX_API_KEY";
    
}
