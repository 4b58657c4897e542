/*
 * Shows the restaurant order confirmation screen and runs order creation and payment. onCreate
 * builds the title bar, the card adapter and the order and pay callbacks, then initViews reads the
 * settle data from the intent and fills the list through bindSettle. Network work goes through
 * four request fields that requestCreateOrder, requestPayStatus and startPay fill and that
 * cancelRequests cancels in onDestroy. startPay stores payOrder, which requestPayStatus later
 * reads, so a pay-status query needs a started payment first. Creation failures end in
 * handleCreateError, while openSuccessPage and openNotPayPage each open the next order page and
 * close this one.
 */
package com.callarix.app.orders.restaurant;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.alipay.AlipayTask;
import com.callarix.app.orders.callback.OrderActionCallback;
import com.callarix.app.orders.callback.PayCallback;
import com.callarix.app.orders.goods.OrderDetailForNotPayActivity;
import com.callarix.app.orders.goods.OrderDetialForSuccessActivity;
import com.callarix.app.orders.goods.cards.pay.GoodsPayCard;
import com.callarix.app.orders.PayTask;
import com.callarix.app.orders.restaurant.cards.settle.SettleAddressCard;
import com.callarix.app.orders.restaurant.cards.settle.SettleHeaderCard;
import com.callarix.app.orders.restaurant.cards.settle.SettleItemsCard;
import com.callarix.app.orders.wxpay.WxPayTask;
import com.callarix.app.widget.CardListView;
import com.callarix.app.widget.TitleBarConfig;
import com.callarix.app.widget.dialog.ConfirmDialog;
import com.callarix.event.RefreshCartEvent;
import com.callarix.model.order.SettleAccountsModel;
import com.callarix.net.request.mall.CreateOrderRequest;
import com.callarix.net.request.mall.FreePayRequest;
import com.callarix.net.request.mall.OrderRequest;
import com.callarix.net.request.mall.PayStatusRequest;
import com.callarix.pb.SollanorMall;
import com.callarix.util.AccountManager;
import com.callarix.util.DensityUtil;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;

public class ConfirmOrderActivity extends BaseActivity {

  public static final String TAG = ConfirmOrderActivity.class.getSimpleName();
  private CardListView cardList;
  it.gmariotti.cardslib.library.a.c cardAdapter;

  private CardView payBarCard;

  private ProgressDialog progressDialog;
  private Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirm_order_for_restaurant);

    titleBar = new TitleBarConfig.TitleBarBuilder(this, TitleStyle.WHITE)
            .setBackIcon(R.drawable.ico_back_light)
            .setTitle(R.string.confirm_order).build();
    cardAdapter = new it.gmariotti.cardslib.library.a.c(this, new ArrayList<>());
    // Both callbacks must exist before initViews runs, because bindSettle hands payCallback to
    // SettleItemsCard.
    orderHandler = new OrderActionHandler(this);
    payCallback = new PayCallbackImpl(this);
    initViews();
  }

  private OrderActionCallback orderHandler;
  private PayCallback payCallback;

  private void initViews() {
    cardList = (CardListView) findViewById(R.id.list);
    cardList.setAdapter(cardAdapter);

    payBarCard = (CardView) findViewById(R.id.cardview_pay_bar);

    // The "settle_data" extra must hold a SollanorMall.SCSettleAccountsRet, or this cast throws.
    SollanorMall.SCSettleAccountsRet model = (SollanorMall.SCSettleAccountsRet) getIntent().getSerializableExtra("settle_data");

    // The converted model supplies the item list that bindSettle gives to the items card.
    SettleAccountsModel settle = SettleAccountsModel.fromProto(model);

    bindSettle(settle);
  }

  /**
   * Clears the adapter, then adds the header, address and items cards in that order. Only the
   * items card receives settle data and the pay callback. The header and address cards get just
   * this activity.
   */
  private void bindSettle(SettleAccountsModel settle) {
    cardAdapter.setNotifyOnChange(false);
    cardAdapter.clear();

    SettleHeaderCard header = new SettleHeaderCard(this);
    cardAdapter.add(header);

    SettleAddressCard address = new SettleAddressCard(this);
    cardAdapter.add(address);

    SettleItemsCard items = new SettleItemsCard(this, payCallback, settle.getItems());
    cardAdapter.add(items);
    // The pay bar is a separate view outside the adapter, so its layout is requested on its own.
    payBarCard.requestLayout();

    cardAdapter.notifyDataSetChanged();
  }

  /**
   * The first call creates the dialog with ProgressDialog.show, which also displays it. Later
   * calls reuse the same instance and show it again only if it was hidden.
   */
  final void showProgress() {
    if (progressDialog == null) {
      progressDialog = ProgressDialog.show(this, "", getString(R.string.load_str), true);
    }

    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  /**
   * Each field holds only the latest request of its kind, because every request method overwrites
   * it. A field stays null if that kind was never sent.
   */
  private CreateOrderRequest createRequest;
  private OrderRequest queryRequest;
  private PayStatusRequest payStatusRequest;
  private FreePayRequest freePayRequest;

  /**
   * Each request is checked for null first, so this is fine to call when only some kinds, or none,
   * were ever sent.
   */
  private void cancelRequests() {
    if (createRequest != null) {
      createRequest.cancel();
    }

    if (queryRequest != null) {
      queryRequest.cancel();
    }

    if (payStatusRequest != null) {
      payStatusRequest.cancel();
    }

    if (freePayRequest != null) {
      freePayRequest.cancel();
    }
  }

  /**
   * Any exception from dismiss is printed and swallowed. The dialog instance is kept so
   * showProgress can reuse it.
   */
  final void hideProgress() {
    try {

      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Created with the activity and removed from AccountManager in onDestroy.
   */
  AccountManager.AccountListener stateListener = new OrderStateListener(this);


  @Override
  protected void onDestroy() {
    super.onDestroy();
    cancelRequests();
    AccountManager.getInstance().removeListener(stateListener);
  }

  @Override
  public void onBackPressed() {
    // The back key asks for confirmation only while the pay bar holds a GoodsPayCard. Any other
    // card, or none, leaves normally.
    boolean isPayBarCreated = payBarCard.getCard() instanceof GoodsPayCard;
    if (isPayBarCreated) {
      confirmGiveUp();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * The success and error listeners each hold this activity. The request goes on the shared
   * application queue.
   */
  final void requestCreateOrder() {
    createRequest = new CreateOrderRequest(new CreateOrderSuccessListener(this), new CreateOrderErrorListener(this));
    SollaNorApplication.getRequestQueue().add(createRequest);
  }

  /**
   * Reads payOrder.getOrderId(), so startPay must have set payOrder before this is called.
   */
  final void requestPayStatus() {
    payStatusRequest = new PayStatusRequest(new PayStatusSuccessListener(this), new PayStatusErrorListener(this), payOrder.getOrderId());
    SollaNorApplication.getRequestQueue().add(payStatusRequest);
  }

  /**
   * Set by startPay and read by requestPayStatus.
   */
  com.callarix.pb.SollanorMall.PayOrder payOrder;

  /**
   * Chooses how to settle the order. For example, a total price of 0 sends a FreePayRequest for
   * the order id and skips the pay SDKs. Otherwise pay type 1 posts AliPayDelayRunnable after 1500
   * ms and runs AlipayTask. Pay type 2 posts WxPayDelayRunnable after 1000 ms and runs WxPayTask.
   */
  private void startPay(com.callarix.pb.SollanorMall.PayOrder payOrder, com.callarix.pb.SollanorMall.WeiXinPayInfo weixinPayInfo, String alipayInfo) {
    this.payOrder = payOrder;
    if (this.payOrder.getTotalPrice() == 0) {

      freePayRequest = new FreePayRequest(new FreeOrderListener(this));
      freePayRequest.setOrderId(this.payOrder.getOrderId());
      SollaNorApplication.getRequestQueue().add(freePayRequest);

    } else {
      PayTask task = null;
      if (this.payOrder.getPayType() == 1) {
        handler.postDelayed(new AliPayDelayRunnable(this), 1500);
        task = new AlipayTask(this, payOrder, alipayInfo);
      } else if (this.payOrder.getPayType() == 2) {
        handler.postDelayed(new WxPayDelayRunnable(this), 1000);
        task = new WxPayTask(this, weixinPayInfo);
      }
      // A pay type other than 1 or 2 leaves task null, so nothing is posted and nothing is paid.
      if (task != null) {
        task.pay();
      }
    }
  }

  /**
   * The progress dialog is always hidden first. Codes 303, 301 and 304 each show their toast, post
   * a RefreshCartEvent and close the screen. All other codes only show a toast and keep the user
   * here.
   */
  private void handleCreateError(int code) {
    hideProgress();
    if (code == 303) {
      DensityUtil.showToast(getApplication(), R.string.create_pay_order_notenough_invetor);

      EventBus.getDefault().post(new RefreshCartEvent());

      finish();
    } else if (code == 301) {

      DensityUtil.showToast(getApplication(), R.string.create_pay_order_product_noexist);

      EventBus.getDefault().post(new RefreshCartEvent());

      finish();
    } else if (code == 304) {

      DensityUtil.showToast(getApplication(), R.string.create_pay_order_cart_empty);

      EventBus.getDefault().post(new RefreshCartEvent());

      finish();
    } else if (code == 309 || code == 307 || code == 308) {
      if (code == 309) {
        DensityUtil.showToast(getApplication(), R.string.create_pay_order_gift_expired);
      } else if (code == 308) {
        DensityUtil.showToast(getApplication(), R.string.create_pay_order_gift_used);
      } else {
        DensityUtil.showToast(getApplication(), R.string.create_pay_order_gift_notexist);
      }
    } else if (code == 314) {
      DensityUtil.showToast(getApplication(), R.string.create_pay_order_wx_prepare_order_error);
    } else {
      DensityUtil.showToast(getApplication(), R.string.create_pay_order_error);
    }
  }

  /**
   * The success page is started before finish, so this screen leaves the back stack once the next
   * page is open.
   */
  private void openSuccessPage(SollanorMall.PayOrder payOrder2) {
    OrderDetialForSuccessActivity.start(this, payOrder2);
    finish();
  }

  /**
   * Same pattern as openSuccessPage, but opens the not-paid detail page with an extra argument of
   * 0.
   */
  private void openNotPayPage(SollanorMall.PayOrder payOrder2) {
    OrderDetailForNotPayActivity.start(this, payOrder2, 0);
    finish();
  }

  /**
   * The cancel button goes to OrderCancelDialogListener and the confirm button to
   * OrderRetryDialogListener, both bound to this activity.
   */
  final void showParseError() {
    ConfirmDialog.show(this, R.string.create_pay_order_parse_error, R.string.cancel, R.string.confirm);
    ConfirmDialog.setCancelListener(new OrderCancelDialogListener(this));
    ConfirmDialog.setConfirmListener(new OrderRetryDialogListener(this));
  }

  /**
   * Only a confirm listener is set here; no cancel listener is set.
   */
  private void confirmGiveUp() {
    ConfirmDialog.show(this, R.string.are_you_sure_to_give_up, R.string.cancel, R.string.confirm);
    ConfirmDialog.setConfirmListener(new GiveUpConfirmListener(this));
  }
}
