/*
 * Callbacks through which order cards hand user actions to their host. MyOrderActivity implements
 * them, routing each to a detail screen, the comment screen or a receipt confirmation dialog.
 */
package com.callarix.app.orders;

import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.pb.SollanorMall.MerchantOrder;
import com.callarix.pb.SollanorMall.PayOrder;

public interface OnActionClickListener {
    /***
     * 查看待支付订单
     */
	void onCheckOrder(PayOrder order);
	
	/***
	 * 查看已支付订单
	 */
	void onForPayed(MerchantOrder order, ConsigneesAddress defaultAddress, PaymentInfo paymentInfo);
	
	/***
	 * 待配送订单
	 */
	void onForDistribution(MerchantOrder order, ConsigneesAddress defaultAddress, PaymentInfo paymentInfo);
	
	/***
	 * 评价/晒单
	 */
	void onForComment(String childOrderID);
	
	/***
	 * 确认收货
	 */
	void onDistributionHandle(String merchantId);
}
