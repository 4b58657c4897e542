/*
 * Settles either a direct purchase or a cart checkout under command 507, with retries disabled.
 * The address, gift, product id, count and mobile number are optional, and only values changed
 * from their defaults are written into CSSettleAccounts. Callers either pass their own listeners
 * or pass a SettleAccountListener. That listener gets a SettleAccounts converted from the reply,
 * or status -1 with a null result and the error. A 303 status also records a report statistic.
 */
package com.callarix.net.request.shop;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.SettleAccounts;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;
import com.callarix.report.ReportStatTool;

/**
 * 立即购买和结算购物车
 * 
 * 
 */
public class SettleAccountsRequest extends PBRequest<SollanorMall.SCSettleAccountsRet> {
	private static final String TAG = SettleAccountsRequest.class.getSimpleName();

	/** 收货地址 */
	private ConsigneesAddress mConsigneesAddress;

	/** 用礼包支付--可不传 */
	private long giftId = -1;
	/** 商品id--立即购买不可缺少 */
	private long proId = -1;
	/** 商品数量--立即购买不可缺少 */
	private int proNum = -1;
	/** 收货人手机号-立即购买 */
	private String mobileNo = null;
	
	/**
	 * Null when the listener-based constructor is used, and both inner listeners check it before
	 * forwarding.
	 */
	private final SettleAccountListener mCallback;
	
	/**
	 * 订单确认的回调接口
	 *
	 */
	public interface SettleAccountListener{
		void onResponse(int statusCode,SettleAccounts response,SollaNorError error);
	}
	
	
	/**
	 * Converts the raw protobuf reply into the SettleAccounts model and forwards the status code
	 * unchanged.
	 */
	private Response.Listener<SollanorMall.SCSettleAccountsRet> mInnerResponselistener = new Response.Listener<SollanorMall.SCSettleAccountsRet>() {
		
		@Override
		public void onResponse(int code, SollanorMall.SCSettleAccountsRet response) {
			if(mCallback!=null){
				mCallback.onResponse(code, SettleAccounts.convertFromPb(response), null);
			}
		}
	};
	
	private Response.ErrorListener mInnerErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onError(SollaNorError error) {
			if(mCallback!=null){
				// The error path has no status code, so -1 is passed along with a null result.
				mCallback.onResponse(-1,null, error);
			}			
		}
	};

	/**
	 * @param callback
	 */
	public SettleAccountsRequest(SettleAccountListener callback) {
		// Null listeners go to the base constructor because the inner listener fields are only
		// initialized after super returns. They are installed through the setters right after.
		super(SollanorMall.SCSettleAccountsRet.getDefaultInstance(),
				null,null);
		mCallback=callback;
		this.setErrorListener(mInnerErrorListener);
		this.setListener(mInnerResponselistener);
		setRetryPolicy(new NoRetryPolicy());
	}
	
	public SettleAccountsRequest(Response.Listener<SollanorMall.SCSettleAccountsRet> listener,Response.ErrorListener errorListener) {
		super(SollanorMall.SCSettleAccountsRet.getDefaultInstance(), listener, errorListener);
		mCallback=null;
		setRetryPolicy(new NoRetryPolicy());
	}
	

	/**
	 * @param ca
	 *            the ConsigneesAddress to set
	 */
	public void setConsigneesAddress(ConsigneesAddress ca) {
		this.mConsigneesAddress = ca;
	}

	/**
	 * @param giftId
	 *            the giftId to set
	 */
	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	/**
	 * @param proId
	 *            the proId to set
	 */
	public void setProId(long proId) {
		this.proId = proId;
	}

	/**
	 * @param proNum
	 *            the proNum to set
	 */
	public void setProNum(int proNum) {
		this.proNum = proNum;
	}

	/**
	 * @param mobileNo
	 *            the mobileNo to set
	 */
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorMall.CSSettleAccounts.Builder builder = SollanorMall.CSSettleAccounts
				.newBuilder();
		if (mConsigneesAddress != null) {
			builder.setSaddr(mConsigneesAddress.toShipAddress());
		}

		// -1 marks an unset value, so a real -1 can never be sent. For example, proNum left at -1
		// is omitted, while a proNum of 0 is written.
		if (giftId != -1) {
			builder.setGiftId(giftId);
		}

		if (proId != -1) {
			builder.setProId(proId);
		}

		if (proNum != -1) {
			builder.setProNum(proNum);
		}

		if (!TextUtils.isEmpty(mobileNo)) {
			builder.setMobileNo(mobileNo);
		}
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(507)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setGuid(Profile.getGUID(SollaNorApplication.App))
				.setToken(Profile.getToken());

	}
	
	@Override
	protected void deliverResponse(int code, SollanorMall.SCSettleAccountsRet response) {
		super.deliverResponse(code, response);
		// The super call delivers the response first, and statistic 34 is added afterwards only
		// for status 303.
		if(code == 303){
			ReportStatTool.getInstance(SollaNorApplication.App).addReportStat(34);
		}
	}
}
