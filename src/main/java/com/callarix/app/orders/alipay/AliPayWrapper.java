package com.callarix.app.orders.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.callarix.R;
import com.callarix.app.orders.PayWrapper;
import com.callarix.app.orders.goods.OrderDetialForSuccessActivity;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;

/**
 * Pays one order through Alipay. The Alipay call blocks, so it runs on its own thread and the
 * result comes back to the host on the main thread: "9000" opens the success page, anything else
 * leaves the host where it is with a toast, and the order stays unpaid.
 */
public class AliPayWrapper implements PayWrapper {

	private static final String RESULT_SUCCESS = "9000";

	private final Activity host;
	private final SollanorMall.PayOrder payOrder;
	private final String notifyUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AliPayWrapper(Activity host, SollanorMall.PayOrder payOrder, String notifyUrl) {
		this.host = host;
		this.payOrder = payOrder;
		this.notifyUrl = notifyUrl;
	}

	@Override
	public void pay() {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(host).pay(orderInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleResult(getResultStatus(result));
					}
				});
			}
		}).start();
	}

	/**
	 * 订单信息: 订单号、标题、金额(元)和服务器的通知地址
	 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(payOrder.getOrderId()).append("\"");
		sb.append("&subject=\"").append(host.getString(R.string.alipay_subject)).append("\"");
		sb.append("&total_fee=\"").append(PriceUtil.convertPriceWithoutUnit(payOrder.getTotalPrice())).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl == null ? "" : notifyUrl).append("\"");
		return sb.toString();
	}

	/**
	 * The result reads resultStatus={code};memo={...};result={...}.
	 */
	private String getResultStatus(String result) {
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith("resultStatus=")) {
					return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
		return null;
	}

	private void handleResult(String resultStatus) {
		if (host.isFinishing()) {
			return;
		}
		if (RESULT_SUCCESS.equals(resultStatus)) {
			OrderDetialForSuccessActivity.lanch(host, payOrder);
			host.finish();
		} else {
			PublicUtil.showToast(host, R.string.alipay_not_paid);
		}
	}
}
