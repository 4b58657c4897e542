/*
 * Shows an order confirmation screen built from the settlement result passed in the launching
 * Intent, and drives payment from it. buildCard rebuilds the card list (address, undelivered
 * goods, settlement, pay method) and the separate pay bar whenever settlement data arrives: once
 * at start, and again after re-settling for a new address or gift. The pay button's callback
 * creates a pay order with BeginPayRequest the first time, then on later taps pays the stored
 * mPayOrder again by id. A zero-price order is confirmed directly; otherwise payment goes to an
 * Alipay or WeChat wrapper, and WeChat results return as a WXPayResultEvent. One progress dialog
 * is shared by all requests, and most response paths hide it.
 */
package com.callarix.app.orders.goods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.MyOrderActivity;
import com.callarix.app.orders.PayWrapper;
import com.callarix.app.orders.alipay.AliPayWrapper;
import com.callarix.app.orders.callback.BeginPayCallback;
import com.callarix.app.orders.callback.SettleAccountsCallback;
import com.callarix.app.orders.goods.card.confirmorder.ConsigneesAddressCard;
import com.callarix.app.orders.goods.card.confirmorder.EditConsigneesAddressCard;
import com.callarix.app.orders.goods.card.confirmorder.PayAllBarCard;
import com.callarix.app.orders.goods.card.confirmorder.PayMethodCard;
import com.callarix.app.orders.goods.card.confirmorder.PaySettleCard;
import com.callarix.app.orders.goods.card.confirmorder.PaySurplusBarCard;
import com.callarix.app.orders.goods.card.confirmorder.UndeleveredGoodsTitleCard;
import com.callarix.app.orders.goods.card.confirmorder.UndeliveredGoodsCard;
import com.callarix.app.orders.wxpay.Util;
import com.callarix.app.orders.wxpay.WXPayWrapper;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.listview.CardListView;
import com.callarix.config.Profile;
import com.callarix.event.CloseCartPageEvent;
import com.callarix.event.RefreshCartEvent;
import com.callarix.event.WXPayResultEvent;
import com.callarix.model.UserGift;
import com.callarix.model.shop.Cart;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.SettleAccounts;
import com.callarix.model.shop.SmpGoods;
import com.callarix.net.request.shop.BeginPayRequest;
import com.callarix.net.request.shop.ConfirmPayRequest;
import com.callarix.net.request.shop.PayOrderRequest;
import com.callarix.net.request.shop.SettleAccountsRequest;
import com.callarix.net.shortconn.ParseError;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall;
import com.callarix.report.ReportStatTool;
import com.callarix.util.PublicUtil;
import com.callarix.util.ShipAddressUtil;
import com.callarix.util.WeibiUtil;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderActivity extends BaseActivity {

	public static final String TAG = ConfirmOrderActivity.class.getSimpleName();
	// ////////////////////////////////////////////View/////////////////////////////////////////
	private CardListView mListView;
	/**
	 * Holds the list cards; buildCard clears and refills it on every settlement.
	 */
	private CardArrayAdapter mCardArrayAdapter;
	/**
	 * Each build creates only one of these two address cards, chosen by whether the settlement has
	 * an address.
	 */
	private ConsigneesAddressCard mConsigneesAddressCard;
	/**
	 * Set only when a build had no address and never reset, so onPause and onBackPressed may still
	 * consult an instance from an earlier build.
	 */
	private EditConsigneesAddressCard mEditConsigneesAddressCard;
	/**
	 * Read at pay time for the pay type, which doCreatePayOrder also saves as the last used
	 * method.
	 */
	private PayMethodCard mPayMethodCard;
	/**
	 * The pay bar sits outside the list; buildCard swaps its card, and onBackPressed checks that
	 * card's type.
	 */
	private CardView mPayBarCardView;
	/**
	 * Supplies the gift id sent with order creation.
	 */
	private PaySettleCard mPaySettleCard;

	/**
	 * Intent extra key for the serialized SCSettleAccountsRet written by Launch and read in
	 * viewInit.
	 */
	public static final String SETTLE_DATA = "settle_data";
	/**
	 * Created on the first showProgressDialog and reused; the payment branch swaps its cancel
	 * listener.
	 */
	private ProgressDialog mProgressDialog;
	// /////////////////////////////////////////Mode/////////////////////////////////////////
	private SollanorMall.PayOrder mPayOrder;

	// /////////////////////////////////////////Request/////////////////////////////////////////
	private ConfirmPayRequest mConfirmPayRequest;
	/**
	 * Pays an order that already exists, identified by mPayOrder's id.
	 */
	private PayOrderRequest mPayOrderRequest;
	private SettleAccountsRequest mSettleAccountsRequest;
	/**
	 * Creates the pay order on the first pay tap.
	 */
	private BeginPayRequest mBeginPayRequest;

	// /////////////////////////////////////////CallBack/////////////////////////////////////////
	private BeginPayCallback mBeginPayCallback;
	/**
	 * Routes every re-settlement result into buildCard and stores the address it was made for.
	 */
	private SettleAccountsCallback mSettleAccountsCallback;
	/**
	 * Used as the ship address at order creation and kept when re-settling for a gift change.
	 */
	private ConsigneesAddress mConsigneesAddress;
	/**
	 * Gift picked in the gift screen; sent with address re-settlements and cleared when order
	 * creation reports a gift error.
	 */
	private UserGift mUserGift;

	/**
	 * The settlement result must be Serializable because viewInit reads it back with
	 * getSerializableExtra.
	 */
	public static void Launch(Activity activity, SollanorMall.SCSettleAccountsRet data) {
		Intent i = new Intent(activity, ConfirmOrderActivity.class);
		i.putExtra(SETTLE_DATA, data);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		// Fetches the balance and registers a listener that only refreshes the list; onDestroy
		// unregisters it.
		WeibiUtil.getInstance().sendGetWeibiRequest();
		WeibiUtil.getInstance().register(weibiListener);
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light).title(R.string.confirm_order).build();
		mCardArrayAdapter = new CardArrayAdapter(this, new ArrayList<>());
		// Stores the address before rebuilding, so a later pay tap ships to the newly chosen
		// address.
		mSettleAccountsCallback = new SettleAccountsCallback() {

			@Override
			public void finishSettleAccounts(SettleAccounts settleData, ConsigneesAddress sa) {
				mConsigneesAddress = sa;
				buildCard(settleData);
			}

		};
		mBeginPayCallback = new BeginPayCallback() {

			@Override
			public void doPay() {
				// WeChat chosen without WeChat installed only shows a toast. Otherwise the first
				// tap creates the order, and once mPayOrder is set, later taps pay that same order
				// instead of creating another.
				if(mPayMethodCard.getPayType() == SollanorMall.PAYTYPE.E_PAYT_WEICHAT && !Util.isWXInstalled(ConfirmOrderActivity.this)) {
					PublicUtil.showToast(ConfirmOrderActivity.this, R.string.please_install_wechat);
				} else {
					showProgressDialog();
					if (mPayOrder == null) {
						doCreatePayOrder();
					} else {
						doPayOrder();
					}
				}
			}

		};

		// Must run after the adapter and both callbacks exist, because buildCard uses all three.
		viewInit();
	}

	private void viewInit() {
		mListView = (CardListView) findViewById(R.id.list);
		mListView.setAdapter(mCardArrayAdapter);
		mPayBarCardView = (CardView) findViewById(R.id.cardview_pay_bar);

		SollanorMall.SCSettleAccountsRet settleDataRet = (SollanorMall.SCSettleAccountsRet) getIntent().getSerializableExtra(SETTLE_DATA);
		// If conversion yields null, nothing is built and the list stays empty.
		SettleAccounts settleData = SettleAccounts.convertFromPb(settleDataRet);
		if (settleData != null) {
			buildCard(settleData);
			mConsigneesAddress = settleData.saddr;
		}
	}

	private void buildCard(SettleAccounts settleData) {
		// Auto-notify is off, so clear and the adds below don't each refresh; one
		// notifyDataSetChanged runs at the end.
		mCardArrayAdapter.setNotifyOnChange(false);
		mCardArrayAdapter.clear();
		// 添加收货地址卡片
		if (settleData.saddr == null) {
			mEditConsigneesAddressCard = new EditConsigneesAddressCard(this, mSettleAccountsCallback);
			mCardArrayAdapter.add(mEditConsigneesAddressCard);
		} else {
			mConsigneesAddressCard = new ConsigneesAddressCard(this, settleData.saddr);
			mCardArrayAdapter.add(mConsigneesAddressCard);
		}
		// 添加未上商品信息卡
		List<SmpGoods> undeliveredGoods = settleData.findUndeliveredGoods();
		int undeliveredSize = undeliveredGoods.size();
		if (undeliveredSize > 0) {
			
			// Logs stat id 35 on every build that has undelivered goods, re-settlements included.
			ReportStatTool.getInstance(this).addReportStat(35);
			UndeleveredGoodsTitleCard titleCard = new UndeleveredGoodsTitleCard(this);
			mCardArrayAdapter.add(titleCard);
			for (int i = 0; i < undeliveredGoods.size(); i++) {
				UndeliveredGoodsCard goodsCard = new UndeliveredGoodsCard(this, undeliveredGoods.get(i));
				mCardArrayAdapter.add(goodsCard);
			}
		}
		// 添加结算卡片
		mPaySettleCard = new PaySettleCard(this, settleData);
		mCardArrayAdapter.add(mPaySettleCard);

		// 添加支付方式卡片
		mPayMethodCard = new PayMethodCard(this, Profile.getLastPayMethod(this), true);
		mCardArrayAdapter.add(mPayMethodCard);

		// 添加支付按钮卡片
		if (undeliveredSize > 0) {
			PaySurplusBarCard mPaySurplusBarCard = new PaySurplusBarCard(this, mBeginPayCallback);
			// Both bars set these flags before setCard so that switching bar type on a rebuild
			// replaces the inner layout.
			mPayBarCardView.setRecycle(false);
			mPayBarCardView.setForceReplaceInnerLayout(true);
			mPayBarCardView.setCard(mPaySurplusBarCard);
			mPaySurplusBarCard.setEnablePayBtn(undeliveredSize != settleData.totalGoodsSize());
		} else {
			PayAllBarCard mPayAllBarCard = new PayAllBarCard(this, mBeginPayCallback, settleData.totalPrice);
			mPayBarCardView.setRecycle(false);
			mPayBarCardView.setForceReplaceInnerLayout(true);
			mPayBarCardView.setCard(mPayAllBarCard);
			mPayAllBarCard.setEnablePayBtn(settleData.saddr == null ? false : true);
		}
		// The bar is outside the adapter, so notifyDataSetChanged alone would not refresh it.
		mPayBarCardView.requestLayout();
		mCardArrayAdapter.notifyDataSetChanged();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Cancelable dialog; later calls re-show this same instance if it was dismissed.
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.load_str), true, true);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Cancels each request field that has been set; called from onDestroy.
	 */
	private void cancelRequest() {
		if (mBeginPayRequest != null) {
			mBeginPayRequest.cancel();
		}

		if (mSettleAccountsRequest != null) {
			mSettleAccountsRequest.cancel();
		}

		if (mPayOrderRequest != null) {
			mPayOrderRequest.cancel();
		}

		if (mConfirmPayRequest != null) {
			mConfirmPayRequest.cancel();
		}
	}

	private void hideSelectCityPopWindow() {
		if (mEditConsigneesAddressCard != null) {
			mEditConsigneesAddressCard.hideSelectCityPopWindow();
		}
	}

	private void hideProgressDialog() {
		// Any exception from dismiss is only printed, so callers can hide the dialog at any point.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the city popup so it doesn't outlive the paused screen.
		hideSelectCityPopWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRequest();
		WeibiUtil.getInstance().unRegist(weibiListener);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open city popup. With the surplus bar showing, it asks for
		// confirmation; otherwise it goes back normally.
		if (mEditConsigneesAddressCard != null && mEditConsigneesAddressCard.isPopWindowShown()) {
			hideSelectCityPopWindow();
		} else if (mPayBarCardView.getCard() instanceof PaySurplusBarCard) {
			showGiveUpPayDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onLeftActionClick() {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 returns a new address and re-settles with it. 10002 returns a gift,
		// stores it and re-settles with the current address. On RESULT_OK, data is read without a
		// null check.
		if(resultCode == RESULT_OK){
			//收货地址请求码
			if(requestCode==0){
				showProgressDialog();
				doSettleCounts((ConsigneesAddress) data.getSerializableExtra(ShipAddressUtil.KEY_ADDRESS));
			}else if(requestCode == 10002){
				showProgressDialog();
				mUserGift = (UserGift) data.getSerializableExtra("selected_gift");
				doSettleCounts(mUserGift);
			}
		}
	}
	
	private void doSettleCounts(ConsigneesAddress sa) {
		// Replaces any in-flight settlement so only the newest response rebuilds the screen.
		if (mSettleAccountsRequest != null) {
			mSettleAccountsRequest.cancel();
		}

		mSettleAccountsRequest = new SettleAccountsRequest(new SettleAccountsRequest.SettleAccountListener() {

			@Override
			public void onResponse(int statusCode, SettleAccounts settleModle, SollaNorError error) {

				hideProgressDialog();
				// A failed status or null model only hides the dialog and leaves the screen
				// unchanged.
				if (statusCode == 0) {
					if (settleModle != null) {
						// Passes the requested address, not one from the response, so
						// mConsigneesAddress follows the user's choice.
						mSettleAccountsCallback.finishSettleAccounts(settleModle, sa);
					}
				}

			}
		});
		mSettleAccountsRequest.setConsigneesAddress(sa);
		// Carries the stored gift so the gift choice survives an address change.
		if(mUserGift!=null){
			mSettleAccountsRequest.setGiftId(mUserGift.giftId);
		}
		SollaNorApplication.getRequestQueue().add(mSettleAccountsRequest);
	}
	
	/**
	 * Sends only the gift id and keeps the current address for the rebuild; gift must be non-null.
	 */
	private void doSettleCounts(UserGift gift) {
		if (mSettleAccountsRequest != null) {
			mSettleAccountsRequest.cancel();
		}
		mSettleAccountsRequest = new SettleAccountsRequest(new SettleAccountsRequest.SettleAccountListener() {

			@Override
			public void onResponse(int statusCode, SettleAccounts settleModle, SollaNorError error) {

				hideProgressDialog();
				if (statusCode == 0) {
					if (settleModle != null) {
						mSettleAccountsCallback.finishSettleAccounts(settleModle, mConsigneesAddress);
					}
				}

			}
		});
		mSettleAccountsRequest.setGiftId(gift.giftId);
		SollaNorApplication.getRequestQueue().add(mSettleAccountsRequest);
	}
	WeibiUtil.OnWeibiLoaderListener weibiListener = new WeibiUtil.OnWeibiLoaderListener() {
		@Override
		public void onWeibiChange() {
			mCardArrayAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Created during field initialization with the activity and used to post the delayed Alipay
	 * dialog dismissal.
	 */
	private Handler mHandler = new Handler();

	private void doCreatePayOrder() {
		mBeginPayRequest = new BeginPayRequest(new Response.Listener<SollanorMall.SCBeginPayRet>() {

			@Override
			public void onResponse(int statusCode, SollanorMall.SCBeginPayRet response) {
				if (statusCode == 0) {
					handleCreatePaySuccessStatus(response.getPorder(), response.getWxpayInfo(), response.getNotifyUrl());
				} else {
					handleCreatePayErrorStatus(statusCode);
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onError(SollaNorError error) {
				// Transport errors only hide the dialog; a ParseError also opens the parse-error
				// dialog.
				ConfirmOrderActivity.this.hideProgressDialog();
				if (error instanceof ParseError) {
					handleParseError();
				}
			}
		});
		// Saves the pay type before sending, so the next screen preselects it even if this request
		// fails.
		Profile.setLastPayMethod(this, mPayMethodCard.getPayType());
		mBeginPayRequest.setShipAddress(mConsigneesAddress.toShipAddress());
		mBeginPayRequest.setPayType(mPayMethodCard.getPayType());
		mBeginPayRequest.setGiftId(mPaySettleCard.getGiftId());
		SollaNorApplication.getRequestQueue().add(mBeginPayRequest);
	}

	private void doPayOrder() {
		// Reached only when mPayOrder is set, and shares the creation path's success and error
		// handling.
		mPayOrderRequest = new PayOrderRequest(new Response.Listener<SollanorMall.SCPayOrderRet>() {

			@Override
			public void onResponse(int statusCode, SollanorMall.SCPayOrderRet response) {
				if (statusCode == 0) {
					handleCreatePaySuccessStatus(response.getPorder(), response.getWxpayInfo(), response.getNotifyUrl());
				} else {
					handleCreatePayErrorStatus(statusCode);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onError(SollaNorError error) {
				ConfirmOrderActivity.this.hideProgressDialog();
				if (error instanceof ParseError) {
					handleParseError();
				}
			}
		}, mPayOrder.getOrderId());
		SollaNorApplication.getRequestQueue().add(mPayOrderRequest);
	}

	private void handleCreatePaySuccessStatus(SollanorMall.PayOrder payOrder, SollanorMall.WeiXinPayInfo wxPayInfo, String notifyUrl) {
		// Empties the cart as soon as an order exists, before payment runs, and stores the order
		// so retries and result screens use it.
		clearCart();
		mPayOrder = payOrder;
		// A zero total skips both wrappers and confirms on the server: success opens the paid
		// detail, failure the not-paid detail, and both close this screen.
		if (mPayOrder.getTotalPrice() == 0) {
			mConfirmPayRequest = new ConfirmPayRequest(new Response.Listener<SollanorMall.SCConfirmPayRet>() {
				@Override
				public void onResponse(int statusCode, SollanorMall.SCConfirmPayRet response) {
					ConfirmOrderActivity.this.hideProgressDialog();
					if (statusCode == 0) {
						handleConfirmPaySuccessStatus(response.getPorder());
					} else {
						handleConfirmPayErrorStatus(mPayOrder);
					}

				}
			});
			mConfirmPayRequest.setOrderId(mPayOrder.getOrderId());
			SollaNorApplication.getRequestQueue().add(mConfirmPayRequest);
		} else {
			PayWrapper wrapper = null;
			// Pay type 1 clears the cancel listener and hides the dialog after 1500 ms while
			// AliPayWrapper runs. Type 2 keeps the dialog until the WeChat result, and cancelling
			// it opens the not-paid detail. Any other type builds no wrapper.
			if (mPayOrder.getPayType() == 1) {
				mProgressDialog.setOnCancelListener(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
					}
				}, 1500);
				wrapper = new AliPayWrapper(this, mPayOrder, notifyUrl);
			} else if (mPayOrder.getPayType() == 2) {
				mProgressDialog.setOnCancelListener(new WXCancelPayListener());
				wrapper = new WXPayWrapper(this, wxPayInfo);
			}

			if (wrapper != null) {
				wrapper.pay();
			}
		}
	}

	private void handleCreatePayErrorStatus(int statusCode) {
		Log.d("Test", "statusCode=" + statusCode);
		hideProgressDialog();
		// Codes 303, 301 and 304 each show their own toast, post RefreshCartEvent and close the
		// screen. Codes 307 to 309 clear the gift, show a toast and re-settle. 314 and all other
		// codes only show a toast, and since mPayOrder stays null, the next tap creates the order
		// again.
		if (statusCode == 303) {
			PublicUtil.showToast(getApplication(), R.string.create_pay_order_notenough_invetor);
			// 重置
			EventBus.getDefault().post(new RefreshCartEvent());
			finish();
		} else if (statusCode == 301) {
			PublicUtil.showToast(getApplication(), R.string.create_pay_order_product_noexist);
			EventBus.getDefault().post(new RefreshCartEvent());
			finish();
		} else if (statusCode == 304) {
			PublicUtil.showToast(getApplication(), R.string.create_pay_order_cart_empty);
			EventBus.getDefault().post(new RefreshCartEvent());
			finish();
		} else if (statusCode == 309 || statusCode == 307 || statusCode == 308) {
			// With the gift cleared, the re-settlement sends no gift id. For example, 308 sets
			// mUserGift to null, then doSettleCounts(mConsigneesAddress) skips setGiftId.
			mUserGift = null;
			if(statusCode == 309 ){
				PublicUtil.showToast(getApplication(), R.string.create_pay_order_gift_expired);
			}else if(statusCode == 308){
				PublicUtil.showToast(getApplication(), R.string.create_pay_order_gift_used);
			}else{
				PublicUtil.showToast(getApplication(), R.string.create_pay_order_gift_notexist);
			}
			showProgressDialog();
			doSettleCounts(mConsigneesAddress);
		} else if(statusCode == 314){
			PublicUtil.showToast(getApplication(), R.string.create_pay_order_wx_prepare_order_error);
		}else {
			PublicUtil.showToast(getApplication(), R.string.create_pay_order_error);
		}
	}

	private void handleConfirmPaySuccessStatus(SollanorMall.PayOrder payOrder) {
		// Opens the paid order detail and closes this screen.
		OrderDetialForSuccessActivity.lanch(this, payOrder);
		finish();
	}

	private void handleConfirmPayErrorStatus(SollanorMall.PayOrder payOrder) {
		// Opens the not-paid detail with mode 0 and closes this screen.
		OrderDetailForNotPayActivity.launch(this, payOrder, 0);
		finish();
	}

	private void clearCart() {
		// Clears the shared cart and posts an event to close the cart page.
		Cart.getInstance().clear();
		EventBus.getDefault().post(new CloseCartPageEvent());
	}

	private void handleParseError() {
		clearCart();
		// The left button closes this screen; the right opens MyOrderActivity and then closes it.
		DialogUtil.showAlertDialog(this, R.string.create_pay_order_parse_error, R.string.cancel, R.string.confirm);
		DialogUtil.setLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

			@Override
			public void onClick() {
				startActivity(new Intent(ConfirmOrderActivity.this, MyOrderActivity.class));
				finish();
			}
		});
	}

	private void showGiveUpPayDialog() {
		DialogUtil.showAlertDialog(this, R.string.are_you_sure_to_give_up, R.string.cancel, R.string.confirm);
		// Only the confirm button gets a listener here, and it closes the screen.
		DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
	}

	public void onEventMainThread(WXPayResultEvent event) {
		hideProgressDialog();
		// Removes the WeChat cancel listener, then opens the paid or not-paid detail for mPayOrder
		// and closes.
		mProgressDialog.setOnCancelListener(null);
		if (event.success()) {
			OrderDetialForSuccessActivity.lanch(this, mPayOrder);
		} else {
			OrderDetailForNotPayActivity.launch(this, mPayOrder, 0);
		}
		finish();
	}

	class WXCancelPayListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog while WeChat payment runs treats the order as unpaid and opens
			// its not-paid detail.
			OrderDetailForNotPayActivity.launch(ConfirmOrderActivity.this, mPayOrder, 0);
			finish();
		}
	}

}
