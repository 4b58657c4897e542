/*
 * Shows an unpaid order with all its merchant orders and lets the user pay it. The order comes
 * from the intent and is turned into cards once in onCreate. The pay method card is kept because
 * payment reads the chosen type from it. The button first re-fetches the order's status: an
 * expired order closes the screen, while a payable one goes to payOrder. payOrder either starts a
 * third-party payment for a non-zero total or confirms payment directly for a zero total. Success
 * from that confirmation or from a WeChat result event opens the success screen and closes this
 * one.
 */
package com.callarix.app.orders.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.PayWrapper;
import com.callarix.app.orders.alipay.AliPayWrapper;
import com.callarix.app.orders.goods.card.confirmorder.ConsigneesAddressCard;
import com.callarix.app.orders.goods.card.confirmorder.PayMethodCard;
import com.callarix.app.orders.goods.card.myorder.GoodsInfoCard;
import com.callarix.app.orders.goods.card.myorder.MerchantInfoCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderDetailPayTitleCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderNotPayGoodsPriceCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderNotPaySettleCard;
import com.callarix.app.orders.wxpay.Util;
import com.callarix.app.orders.wxpay.WXPayWrapper;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.listview.CardListView;
import com.callarix.event.WXPayResultEvent;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.net.request.shop.ConfirmPayRequest;
import com.callarix.net.request.shop.GetOrdersRequest;
import com.callarix.net.request.shop.PayOrderRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailForNotPayActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The order passed in by launch; onCreate and the click handler read it with no null check, so
     * the extra must be present.
     */
    private SollanorMall.PayOrder mOrder;

    private CardListView mList;

    private CardArrayAdapter mAdapter;

    private View mCommentOrderBtn;

    /**
     * Holds only the status-check request, so a new check or onDestroy cancels it; the pay and
     * confirm requests are not kept.
     */
    private GetOrdersRequest mRequest;

    /**
     * Kept after initCards so payOrder can read the pay type the user selected.
     */
    private PayMethodCard payMethodCard;

    public static void launch(Activity act, SollanorMall.PayOrder order, int requestCode) {
        Intent intent = new Intent(act, OrderDetailForNotPayActivity.class);
        intent.putExtra("order", order);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_for_notpay);
        mTitleBar = new TitleBar.Builder(this,
                BaseActivity.ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light)
                .title(R.string.order_detail_titlebar).build();
        mOrder = (SollanorMall.PayOrder) getIntent().getSerializableExtra("order");
        mList = (CardListView) findViewById(R.id.list);
        mAdapter = new CardArrayAdapter(this, initCards());
        mList.setAdapter(mAdapter);
        mCommentOrderBtn = findViewById(R.id.comment_order_btn);
        mCommentOrderBtn.setOnClickListener(this);
    }

    /**
     * Cards run in display order: pay title, read-only address from the order's own address
     * fields, then per merchant order its merchant card, goods cards and price card, then settle
     * and pay method cards. Two merchant orders with 1 and 3 products give 2 + (1+1+1) + (1+3+1) +
     * 2 = 12 cards.
     */
    private List<Card> initCards() {
        List<Card> cards = new ArrayList<Card>();

        OrderDetailPayTitleCard notpayCard = new OrderDetailPayTitleCard(this);
        cards.add(notpayCard);

        ConsigneesAddressCard addressCard = new ConsigneesAddressCard(this,
                new ConsigneesAddress(mOrder.getSaddr(), mOrder
                        .getAddressee(), mOrder.getAddresseeTelephone()));
        addressCard.setIsEntryable(false);
        cards.add(addressCard);

        int orderCount = mOrder.getChildOrderCount();
        if (orderCount > 0) {
            for (int i = 0; i < orderCount; i++) {
                SollanorMall.MerchantOrder merchantOrder = mOrder.getChildOrder(i);
                MerchantInfoCard merchantCard = new MerchantInfoCard(this, merchantOrder.getMerchant(), 0);
                merchantCard.setIsDivider(true);
                cards.add(merchantCard);

                int productCount = merchantOrder.getProductsCount();
                if (productCount > 0) {
                    for (int j = 0; j < productCount; j++) {
                        SollanorMall.SmpProduct product = merchantOrder.getProducts(j);
                        GoodsInfoCard goodsCard = new GoodsInfoCard(this, product);
                        cards.add(goodsCard);
                    }
                }

                OrderNotPayGoodsPriceCard goodsPriceCard = new OrderNotPayGoodsPriceCard(
                        this, merchantOrder);
                cards.add(goodsPriceCard);
            }
        }

        OrderNotPaySettleCard settleCard = new OrderNotPaySettleCard(this);
        // The vircoin amount passed to the settle card is 0 when the order does not carry one.
        int weibicost = 0;
        if (mOrder.hasVircoin()) {
            weibicost = mOrder.getVircoin();
        }

        settleCard.setPrices(mOrder.getTotalPrice(), mOrder.getProductPrice(),
                mOrder.getFreight(), weibicost, mOrder.getGiftval());
        cards.add(settleCard);

        // The card is created with the order's pay type as its starting choice.
        payMethodCard = new PayMethodCard(this,
                SollanorMall.PAYTYPE.valueOf(mOrder.getPayType()), true);
        cards.add(payMethodCard);
        return cards;
    }

    /**
     * Fetches the order again by id so the decision uses its current status; any earlier check is
     * cancelled first.
     */
    private void checkOrderStatus(String orderId) {
        cancelRequest();
        getLoadingDialog().setMsg(R.string.load_velify);
        getLoadingDialog().show();
        mRequest = new GetOrdersRequest(new CheckOrderListener(),
                new MyOrderErrorListener());
        mRequest.setOrderId(orderId);
        SollaNorApplication.getRequestQueue().add(mRequest);
    }

    private void cancelRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    class CheckOrderListener implements Response.Listener<SollanorMall.SCGetProductOrderRet> {

        @Override
        public void onResponse(int statusCode, SollanorMall.SCGetProductOrderRet response) {
            getLoadingDialog().cancel();
            // Only the first returned order is used, and only statuses 7 and 1 act: 7 shows the
            // expired notice and closes with RESULT_OK, while 1 goes on to payment with the
            // freshly fetched order. Any other status, a non-zero code or an empty list only hides
            // the loading dialog.
            if (statusCode == 0 && response.getPordersCount() > 0) {
                SollanorMall.PayOrder order = response.getPorders(0);
                if (order.getStatus() == 7) {
                    PublicUtil.showToast(getApplicationContext(),
                            R.string.order_expired_notice);
                    setResult(RESULT_OK);
                    finish();
                } else if (order.getStatus() == 1) {
                    payOrder(order);
                }
            }
        }
    }

    private void payOrder(final SollanorMall.PayOrder order) {
        // pay type 2 is WeChat Pay, which needs the WeChat app
        if (payMethodCard.getPayType() == SollanorMall.PAYTYPE.E_PAYT_WEICHAT && !Util.isWXInstalled(this)) {
            PublicUtil.showToast(OrderDetailForNotPayActivity.this, R.string.please_install_wechat);
            return;
        }
        getLoadingDialog().setMsg(R.string.load_submit);
        getLoadingDialog().show();

        // A total of 0 skips the payment gateway and asks the server to confirm payment directly;
        // any other total requests the payment data that PayOrderLisetener hands to a wrapper for
        // the selected pay type.
        if (order.getTotalPrice() != 0) {
            PayOrderRequest request = new PayOrderRequest(
                    new PayOrderLisetener(), null, order.getOrderId());
            request.setPaytype(payMethodCard.getPayType());
            SollaNorApplication.getRequestQueue().add(request);
        } else {
            ConfirmPayRequest confirmRequest = new ConfirmPayRequest(
                    new Response.Listener<SollanorMall.SCConfirmPayRet>() {
                        @Override
                        public void onResponse(int statusCode,
                                               SollanorMall.SCConfirmPayRet response) {
                            // Either handler has already called finish when the loading dialog is
                            // cancelled below.
                            if (statusCode == 0) {
                                handleConfirmPaySuccessStatus(order);
                            } else {
                                handleConfirmPayErrorStatus(order);
                            }
                            getLoadingDialog().cancel();
                        }
                    });
            confirmRequest.setOrderId(order.getOrderId());
            SollaNorApplication.getRequestQueue().add(confirmRequest);
        }
    }

    /**
     * With a zero status, builds a wrapper from the response's order and its notify URL or WeChat
     * pay info and starts payment. A pay type other than the two handled creates no wrapper, so
     * nothing follows. The WeChat outcome is handled in onEventMainThread.
     */
    class PayOrderLisetener implements Response.Listener<SollanorMall.SCPayOrderRet> {

        @Override
        public void onResponse(int statusCode, SollanorMall.SCPayOrderRet response) {
            getLoadingDialog().cancel();
            if (statusCode == 0) {
                PayWrapper wrapper = null;
                // pay type 1 is Alipay, 2 is WeChat Pay
                if (response.getPorder().getPayType() == 1) {
                    wrapper = new AliPayWrapper(OrderDetailForNotPayActivity.this, response.getPorder(), response.getNotifyUrl());
                } else if (response.getPorder().getPayType() == 2) {
                    wrapper = new WXPayWrapper(OrderDetailForNotPayActivity.this, response.getWxpayInfo());
                }

                if (wrapper != null) {
                    wrapper.pay();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    @Override
    public void onClick(View v) {
        if (v == mCommentOrderBtn) {
            checkOrderStatus(mOrder.getOrderId());
        }
    }

    /**
     * Opens the success screen for the confirmed order and reports RESULT_OK to the caller before
     * closing.
     */
    private void handleConfirmPaySuccessStatus(SollanorMall.PayOrder payOrder) {
        OrderDetialForSuccessActivity.lanch(this, payOrder);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reopens this detail screen for the same order as a new instance with request code 0, then
     * closes this one without setting a result.
     */
    private void handleConfirmPayErrorStatus(SollanorMall.PayOrder payOrder) {
        launch(this, payOrder, 0);
        finish();
    }

    /**
     * Only a successful WeChat result acts: it opens the success screen for the order held since
     * launch and closes this screen without setting a result, while a failure leaves the user
     * here.
     */
    public void onEventMainThread(WXPayResultEvent event) {
        if (event.success()) {
            OrderDetialForSuccessActivity.lanch(this, mOrder);
            finish();
        }
    }

    class MyOrderErrorListener implements Response.ErrorListener {

        @Override
        public void onError(SollaNorError error) {
        }

    }

}
