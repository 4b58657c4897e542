/*
 * Starts a WeChat Pay payment from pay info sent by the server. The constructor creates the SDK
 * handle and registers the app id from that info. pay() then copies the info's fields into one
 * PayReq and sends it through the SDK. The request object is reused, so each pay() call overwrites
 * all its fields before sending.
 */
package com.callarix.app.orders.wxpay;

import android.app.Activity;

import com.callarix.app.orders.PayWrapper;
import com.callarix.pb.SollanorMall;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayWrapper implements PayWrapper {
	
	public static final String TAG = WXPayWrapper.class.getSimpleName();
	
	private final IWXAPI msgApi;
	private final PayReq req;
	private final SollanorMall.WeiXinPayInfo wxPayInfo;
	private final String appId;
	private final Activity host;
	
	public WXPayWrapper(Activity host, SollanorMall.WeiXinPayInfo wxPayInfo) {
		this.host = host;
		this.msgApi = WXAPIFactory.createWXAPI(host, null);
		this.req = new PayReq();
		this.wxPayInfo = wxPayInfo;
		this.appId = wxPayInfo.getAppid();
		this.msgApi.registerApp(appId);
	}
	
	@Override
	public void pay(){
		genPayReqByWXPayInfo();
		sendPayReq();
	}
	/**
	 * 通过支付信息生成支付请求实例
	 */
	private void genPayReqByWXPayInfo() {
		// Every field, the signature included, is copied unchanged from the pay info, so nothing
		// is signed on the device.
		req.appId = wxPayInfo.getAppid();
		req.partnerId = wxPayInfo.getPartnerid();
		req.prepayId = wxPayInfo.getPrepayid();
		req.packageValue = wxPayInfo.getPackage();
		req.nonceStr = wxPayInfo.getNoncestr();
		req.timeStamp = wxPayInfo.getTimestamp();
		req.sign = wxPayInfo.getSign();
	}

	private void sendPayReq(){
		msgApi.registerApp(wxPayInfo.getAppid());
		msgApi.sendReq(req);
	}
}
