/*
 * Shows the user's orders as a paged, pull-to-refresh list of cards built from server order
 * responses. A GetOrdersRequest is sent with the current anchor. On success, the first page
 * (anchor 0) clears the adapter, each pay order is expanded into merchant, goods, price and button
 * cards, and the returned anchor is kept for the next pull-up. Cards report clicks back through
 * OnActionClickListener, which opens detail or comment screens or asks to confirm receipt.
 * Pull-down, a RESULT_OK from a detail screen and a confirmed receipt all reset the anchor to 0
 * and reload.
 */
package com.callarix.app.orders;

import android.content.Intent;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.goods.OrderDetailForDistributionActivity;
import com.callarix.app.orders.goods.OrderDetailForNotPayActivity;
import com.callarix.app.orders.goods.OrderDetialForPayedActivity;
import com.callarix.app.orders.goods.card.myorder.EntryBtnCard;
import com.callarix.app.orders.goods.card.myorder.GoodsInfoCard;
import com.callarix.app.orders.goods.card.myorder.MerchantInfoCard;
import com.callarix.app.orders.goods.card.myorder.PriceInfoCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.dialog.DialogUtil.OnAlertDialogButtonClickListener;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.net.request.shop.GetOrdersRequest;
import com.callarix.net.request.shop.RecvAffirmProductRequest;
import com.callarix.net.shortconn.Response.ErrorListener;
import com.callarix.net.shortconn.Response.Listener;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall.MerchantOrder;
import com.callarix.pb.SollanorMall.PayOrder;
import com.callarix.pb.SollanorMall.SCGetProductOrderRet;
import com.callarix.pb.SollanorMall.SmpProduct;
import com.callarix.util.PublicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements OnActionClickListener {
    /**
     * Request codes handed to the detail screens. onActivityResult reloads from the first page
     * when either screen returns RESULT_OK.
     */
    public static final int REQUEST_RESULT_FOR_NOTPAY = 1001;
    public static final int REQUEST_RESULT_FOR_DISTRIBUTION = 1002;
    private PullToRefreshCardListView mCardList;
    private CardArrayAdapter mAdapter;
    /**
     * Paging cursor sent with each list request. A value of 0 means the first page, whose response
     * replaces the list instead of appending to it. After each successful response it is
     * overwritten with the response's anchor.
     */
    private int mAnchor = 0;
    private GetOrdersRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light)
                .title(R.string.myorder_title).build();

        mCardList = (PullToRefreshCardListView) findViewById(R.id.card_list);

        // 设置pull mode
        mCardList.setMode(Mode.BOTH);
        // Pull-down restarts from anchor 0, while pull-up continues from the current mAnchor.
        mCardList.setOnRefreshListener(new RefleshListener());

        List<Card> cards = new ArrayList<Card>();
        mAdapter = new CardArrayAdapter(this, cards);
        // 为listview设置adapter
        mCardList.setAdapter(mAdapter);

        sendMyOrderRequest();
    }

    private void sendMyOrderRequest() {
        // Only one list request is kept in mRequest, so the previous one is cancelled before the
        // field is replaced.
        cancelRequest();

        // The dialog is shown only while the list is empty, so a refresh of a populated list
        // relies on the pull indicator. The response listener cancels the dialog under the same
        // check.
        if (mAdapter.getCount() == 0) {
            getLoadingDialog().setMsg(R.string.load_str);
            getLoadingDialog().show();
        }

        mRequest = new GetOrdersRequest(new MyOrderListener(), new MyOrderErrorListener());
        mRequest.setAnchor(mAnchor);
        SollaNorApplication.getRequestQueue().add(mRequest);
    }

    private void cancelRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    /**
     * Adds one merchant card for child order index, then one goods card per product. childstatus
     * is the status given to the merchant card. userIndex tells the cards which child order they
     * act on, and is -1 for an unpaid pay order (status 1), where the cards act on the whole pay
     * order.
     */
    private void setMerchantOrderData(PayOrder order, boolean bshowDivider, int childstatus, int index) {
        int userIndex = index;
        if (order.getStatus() == 1) {
            // 未支付的情况
            userIndex = -1;
        }
        MerchantOrder childOrder = order.getChildOrder(index);
        MerchantInfoCard infoCard = new MerchantInfoCard(this, childOrder.getMerchant(), childstatus);
        infoCard.setOnActionListener(this);
        infoCard.setOrderArgs(order, userIndex);
        infoCard.setIsDivider(bshowDivider);
        mAdapter.add(infoCard);
        int size = childOrder.getProductsCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SmpProduct product = childOrder.getProducts(i);
                GoodsInfoCard goodsCard = new GoodsInfoCard(this, product);
                goodsCard.setOnActionListener(this);
                goodsCard.setOrderArgs(order, userIndex);
                mAdapter.add(goodsCard);
            }
        }
    }

    /**
     * The layout depends on the pay order status. For 1, all merchants share one price card and
     * one button card. For 20, there is a shared price card but no buttons. For 7, only merchants
     * and goods are shown. For any other status, each child order is laid out on its own.
     */
    private void setChildOrderData(PayOrder order) {

        int size = order.getChildOrderCount();
        if (size > 0) {
            int infostatus = order.getStatus();
            if (infostatus == 1) {
                // 未支付的情况
                boolean bshowDivider = true;
                for (int i = 0; i < size; i++) {
                    // Only the first merchant gets the divider and the order's status. For
                    // example, three children give (true,1), (false,0), (false,0).
                    if (i > 0) {
                        bshowDivider = false;
                        infostatus = 0;
                    }
                    setMerchantOrderData(order, bshowDivider, infostatus, i);
                }

                PriceInfoCard priceCard = new PriceInfoCard(this, order.getTotalPrice(), order.getFreight());
                priceCard.setOnActionListener(this);
                // An index of -1 makes the price card act on the whole pay order rather than one
                // child order.
                priceCard.setOrderArgs(order, -1);
                mAdapter.add(priceCard);

                EntryBtnCard btnCard = new EntryBtnCard(this, this);
                btnCard.setOrderArgs(order, -1);
                mAdapter.add(btnCard);

            } else if (infostatus == 20) {
                boolean bshowDivider = true;
                for (int i = 0; i < size; i++) {
                    if (i > 0) {
                        bshowDivider = false;
                        infostatus = 0;
                    }
                    setMerchantOrderData(order, bshowDivider, infostatus, i);
                }

                PriceInfoCard priceCard = new PriceInfoCard(this, order.getTotalPrice(), order.getFreight());
                priceCard.setOnActionListener(this);
                priceCard.setOrderArgs(order, -1);
                mAdapter.add(priceCard);
            } else if (infostatus == 7) {
                boolean bshowDivider = true;
                for (int i = 0; i < size; i++) {
                    if (i > 0) {
                        bshowDivider = false;
                        infostatus = 0;
                    }
                    setMerchantOrderData(order, bshowDivider, infostatus, i);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    MerchantOrder childOrder = order.getChildOrder(i);
                    // In this branch every child gets a divider and its own status instead of the
                    // pay order's.
                    setMerchantOrderData(order, true, childOrder.getStatus(), i);
                    // Child orders with status 7 or 20 get no price card or button card of their
                    // own.
                    if (childOrder.getStatus() == 7 || childOrder.getStatus() == 20) {
                        continue;
                    }

                    PriceInfoCard priceCard = new PriceInfoCard(this, childOrder.getTotalPrice(),
                            childOrder.getFreight());
                    priceCard.setOnActionListener(this);
                    // Index i ties the price and button cards to this child order.
                    priceCard.setOrderArgs(order, i);
                    mAdapter.add(priceCard);

                    EntryBtnCard btnCard = new EntryBtnCard(this, this);
                    btnCard.setOrderArgs(order, i);
                    mAdapter.add(btnCard);
                }

            }
        }
    }

    private void setViewData(SCGetProductOrderRet response) {
        if (null != response) {
            int pordersCount = response.getPordersCount();
            if (pordersCount > 0) {
                for (int i = 0; i < pordersCount; i++) {
                    PayOrder order = response.getPorders(i);
                    setChildOrderData(order);
                }
            } else {
                // An empty page means nothing more to load, so pull-up is switched off. The next
                // first-page response sets BOTH again.
                mCardList.setMode(Mode.PULL_FROM_START);
            }

        }
    }

    class MyOrderListener implements Listener<SCGetProductOrderRet> {

        @Override
        public void onResponse(int resultCode, SCGetProductOrderRet response) {
            // This check runs before the clear below. On the first load the adapter is still
            // empty, so the dialog shown by sendMyOrderRequest is cancelled.
            if (mAdapter.getCount() == 0) {
                getLoadingDialog().cancel();
            }
            // Both pull indicators are stopped whatever the result code.
            mCardList.onRefreshComplete();
            mCardList.onLoadMoreComplete(true);
            if (resultCode == 0) {
                // A first-page response replaces all cards and turns pull-up back on, since an
                // earlier empty page may have switched it off.
                if (mAnchor == 0) {
                    mAdapter.clear();
                    mCardList.setMode(Mode.BOTH);
                }

                setViewData(response);
                // A non-zero result code leaves mAnchor unchanged, so the next pull-up asks for
                // the same page again.
                mAnchor = response.getAnchor();
            }
        }
    }

    class MyOrderErrorListener implements ErrorListener {

        @Override
        public void onError(SollaNorError error) {
            // An error leaves mAnchor and the cards unchanged; only the pull indicators are reset.
            mCardList.onRefreshComplete();
            mCardList.onLoadMoreComplete(true);
        }
    }

    class RefleshListener implements OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down always starts over from the first page.
            mAnchor = 0;
            sendMyOrderRequest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Pull-up keeps mAnchor, so it fetches the page after the last successful one.
            sendMyOrderRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way. Other request codes and non-OK results
        // cause no reload.
        switch (requestCode) {
        case REQUEST_RESULT_FOR_NOTPAY:
            if (resultCode == RESULT_OK) {
                refleshData();
            }
            break;
        case REQUEST_RESULT_FOR_DISTRIBUTION:
            if (resultCode == RESULT_OK) {
                refleshData();
            }
            break;

        default:
            break;
        }

    }

    private void refleshData() {
        mAnchor = 0;
        sendMyOrderRequest();
    }

    /**
     * The right (confirm) button sends the receipt confirmation for merchantId. The cancel button
     * has no listener set here.
     */
    private void askConfirmOrder(final String merchantId) {
        DialogUtil.setRightButtonClickListener(new OnAlertDialogButtonClickListener() {

            @Override
            public void onClick() {
                confirmRecieveRequest(merchantId);
            }
        });

        DialogUtil.showAlertDialog(this, R.string.order_detail_confirm_recieve_tip, R.string.cancel, R.string.confirm);
    }

    private void confirmRecieveRequest(String merchantId) {
        // Any pending list request is dropped, because a successful confirmation reloads the list
        // from the first page anyway.
        cancelRequest();

        getLoadingDialog().setMsg(R.string.load_submit);
        getLoadingDialog().show();
        ConfirmRecieveListener listener = new ConfirmRecieveListener();
        listener.setMerchantId(merchantId);
        // This request is held only in a local variable, so cancelRequest and onDestroy do not
        // cancel it.
        RecvAffirmProductRequest mRequest = new RecvAffirmProductRequest(listener, null, merchantId);
        SollaNorApplication.getRequestQueue().add(mRequest);
    }

    @Override
    public void onCheckOrder(PayOrder order) {
        // Launched with a request code, so a RESULT_OK from the unpaid-order screen reloads the
        // list.
        OrderDetailForNotPayActivity.launch(this, order, REQUEST_RESULT_FOR_NOTPAY);
    }

    @Override
    public void onForPayed(MerchantOrder order, ConsigneesAddress defaultAddress, PaymentInfo paymentInfo) {
        // No request code is passed here, so returning from the paid-order screen does not trigger
        // a reload.
        OrderDetialForPayedActivity.lanch(this, order, defaultAddress, paymentInfo);
    }

    @Override
    public void onForDistribution(MerchantOrder order, ConsigneesAddress defaultAddress, PaymentInfo paymentInfo) {
        OrderDetailForDistributionActivity.lauch(this, order, defaultAddress, paymentInfo,
                REQUEST_RESULT_FOR_DISTRIBUTION);
    }

    @Override
    public void onForComment(String childOrderID) {
        AppraiseOrderActivity.startAppraiseOrderActivity(this, childOrderID);
    }

    @Override
    public void onDistributionHandle(String merchantId) {
        askConfirmOrder(merchantId);

    }

    /**
     * Carries the merchantId from askConfirmOrder, because the response alone does not identify
     * which order was confirmed.
     */
    class ConfirmRecieveListener implements Listener<Object> {

        private String merchantId;

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        @Override
        public void onResponse(int resultCode, Object response) {
            getLoadingDialog().cancel();

            if (resultCode == 0) {
                PublicUtil.showToast(getApplicationContext(), "确认成功");

                // After a successful confirmation, the comment screen opens with merchantId passed
                // as its child order ID. The list is then reloaded from anchor 0.
                AppraiseOrderActivity.startAppraiseOrderActivity(MyOrderActivity.this, merchantId);
                refleshData();
            }
        }
    }
}
