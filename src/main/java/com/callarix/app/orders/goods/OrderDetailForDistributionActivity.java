/*
 * Shows one merchant order past the payment stage as a list of cards and lets the user confirm
 * receipt. It opens either with the order, address and payment already in the intent, via lauch,
 * which builds the cards at once. Or it opens with only an order id, via launch, which fetches the
 * child order and builds the cards when the response arrives. The confirm button asks in a dialog
 * before sending a receipt request. On success the screen opens the appraisal screen for the
 * order, sets RESULT_OK and finishes.
 */
package com.callarix.app.orders.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.AppraiseOrderActivity;
import com.callarix.app.orders.goods.card.confirmorder.ConsigneesAddressCard;
import com.callarix.app.orders.goods.card.myorder.GoodsInfoCard;
import com.callarix.app.orders.goods.card.myorder.MerchantInfoCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderDetailDistributionLogisticsCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderPaymentInfoCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.listview.CardListView;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.net.request.shop.GetChildOrderRequest;
import com.callarix.net.request.shop.RecvAffirmProductRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

/**
 * 用于配送的订单详情，包含配送中、待收货、已完成，不包含待付款（该状态另外一个界面）
 */
public class OrderDetailForDistributionActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Values of the ACTION extra: 0 means the intent carries the order entities, 1 means it
     * carries only ORDER_ID.
     */
    public static final int ACTION_LOAD_BY_ENTITY = 0;
    public static final int ACTION_LOAD_BY_ID = 1;

    public static final String ORDER_ID = "orderId";
    public static final String ACTION = "action";

    /**
     * The order shown; in load-by-id mode it, mAddress and mPayment stay null until
     * GetChildOrderListener fills them.
     */
    private SollanorMall.MerchantOrder mOrder;

    private CardListView mList;

    private CardArrayAdapter mAdapter;

    /**
     * Holds the latest confirm-receipt request so a new confirm or onDestroy can cancel it; the
     * load-by-id request is not kept here.
     */
    private RecvAffirmProductRequest mRequest;

    private TextView mTotal;

    private View comment_order_btn;

    private PaymentInfo mPayment;

    private ConsigneesAddress mAddress;

    private int action = ACTION_LOAD_BY_ENTITY;

    /**
     * For callers that already hold the order; onCreate reads these extras back under the keys
     * order, address and payment.
     */
    public static void lauch(Activity act, SollanorMall.MerchantOrder order,
                             ConsigneesAddress address, PaymentInfo payment, int requestCode) {
        Intent intent = new Intent(act, OrderDetailForDistributionActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("address", address);
        intent.putExtra("payment", payment);
        intent.putExtra(ACTION, ACTION_LOAD_BY_ENTITY);
        act.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity act, String orderId, int requestCode) {
        Intent intent = new Intent(act, OrderDetailForDistributionActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(ACTION, ACTION_LOAD_BY_ID);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_for_distribution);
        mTitleBar = new TitleBar.Builder(this,
                BaseActivity.ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light)
                .title(R.string.order_detail_titlebar).build();
        // An intent without ACTION is treated as load-by-entity; a value other than 0 or 1 matches
        // neither branch below, so no cards are built.
        action = getIntent().getIntExtra(ACTION, ACTION_LOAD_BY_ENTITY);
        mList = (CardListView) findViewById(R.id.list);
        mAdapter = new CardArrayAdapter(this, new ArrayList<>());
        mList.setAdapter(mAdapter);
        mTotal = (TextView) findViewById(R.id.total);
        if (action == ACTION_LOAD_BY_ENTITY) {
            mOrder = (SollanorMall.MerchantOrder) getIntent().getSerializableExtra("order");
            mAddress = (ConsigneesAddress) getIntent().getSerializableExtra("address");
            mPayment = (PaymentInfo) getIntent().getSerializableExtra("payment");
            initCards();
        } else if (action == ACTION_LOAD_BY_ID) {
            String orderId = getIntent().getStringExtra(ORDER_ID);
            loadMerchantOrderById(orderId);
        }
        comment_order_btn = findViewById(R.id.comment_order_btn);
        comment_order_btn.setOnClickListener(this);
    }

    private void loadMerchantOrderById(String orderId) {
        getLoadingDialog().setMsg(R.string.load_str);
        getLoadingDialog().show();
        GetChildOrderRequest request = new GetChildOrderRequest(
                new GetChildOrderListener());
        request.setChildOrderId(orderId);
        SollaNorApplication.getRequestQueue().add(request);
    }

    /**
     * Builds nothing unless both order and payment are present, which is why the load-by-id path
     * calls it only after its response. Cards go in display order: logistics if the order has
     * them, the read-only address, the merchant with a divider, one goods card per product, then
     * the payment summary. For example, an order with logistics and 2 products yields 1+1+1+2+1 =
     * 6 cards. The total text is the payment's sumPrice formatted by PriceUtil.
     */
    private void initCards() {
        if (mOrder == null || mPayment == null) {
            return;
        }
        if (mOrder.hasLogistics()) {
            OrderDetailDistributionLogisticsCard logisticsCard = new OrderDetailDistributionLogisticsCard(
                    this);
            logisticsCard.setLogistics(mOrder.getLogistics());
            mAdapter.add(logisticsCard);
        }

        ConsigneesAddressCard addressCard = new ConsigneesAddressCard(this,
                mAddress);
        addressCard.setIsEntryable(false);
        mAdapter.add(addressCard);

        MerchantInfoCard merchantCard = new MerchantInfoCard(this, mOrder.getMerchant(), 0);
        merchantCard.setIsDivider(true);
        mAdapter.add(merchantCard);

        int productCount = mOrder.getProductsCount();
        if (productCount > 0) {
            for (int j = 0; j < productCount; j++) {
                SollanorMall.SmpProduct product = mOrder.getProducts(j);
                GoodsInfoCard goodsCard = new GoodsInfoCard(this,
                        product);
                mAdapter.add(goodsCard);
            }
        }

        OrderPaymentInfoCard infoCard = new OrderPaymentInfoCard(this, mPayment);
        mAdapter.add(infoCard);
        mTotal.setText(PriceUtil.convertPrice(mPayment.sumPrice));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    private void cancelRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Sends nothing while the order is still missing, as when load-by-id is pending or failed; any
     * earlier confirm request is cancelled before the new one goes out with the order's merchant
     * order id.
     */
    private void confirmRecieveRequest() {
        if (mOrder == null) {
            return;
        }
        cancelRequest();
        getLoadingDialog().setMsg(R.string.load_submit);
        getLoadingDialog().show();
        mRequest = new RecvAffirmProductRequest(new ConfirmRecieveListener(),
                new ConfirmErrorListener(), mOrder.getMOrderId());
        SollaNorApplication.getRequestQueue().add(mRequest);
    }

    @Override
    public void onClick(View v) {
        if (v == comment_order_btn) {
            askConfirmOrder();
        }
    }

    /**
     * The listener is registered before the dialog is shown, so pressing the dialog's right button
     * runs confirmRecieveRequest.
     */
    private void askConfirmOrder() {
        DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                confirmRecieveRequest();
            }
        });

        DialogUtil.showAlertDialog(this, R.string.order_detail_confirm_recieve_tip, R.string.cancel, R.string.confirm);
    }

    /**
     * Only a zero status acts: the appraisal screen is started for the same order, then this one
     * reports RESULT_OK and closes; other statuses just hide the loading dialog.
     */
    class ConfirmRecieveListener implements Response.Listener<Object> {

        @Override
        public void onResponse(int statusCode, Object response) {
            getLoadingDialog().cancel();
            if (statusCode == 0) {
                PublicUtil.showToast(getApplicationContext(),R.string.comfirm_success_label);
                AppraiseOrderActivity.startAppraiseOrderActivity(
                        OrderDetailForDistributionActivity.this, mOrder.getMOrderId());

                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    class ConfirmErrorListener implements Response.ErrorListener {

        @Override
        public void onError(SollaNorError error) {
        }

    }

    /**
     * On a zero status, builds the address and payment from the response fields and the child
     * order, then the cards; otherwise only the loading dialog closes and the list stays empty.
     */
    class GetChildOrderListener implements Response.Listener<SollanorMall.SCGetChildOrderRet> {

        @Override
        public void onResponse(int statusCode, SollanorMall.SCGetChildOrderRet response) {
            getLoadingDialog().cancel();

            if (statusCode == 0) {
                mOrder = response.getChildOrder();
                mAddress = new ConsigneesAddress(response.getSaddr(),
                        response.getAddressee(), response.getAddresseeTelephone());
                mPayment = new PaymentInfo(mOrder, response.getPayType(), mOrder.getOrderId(), mOrder.getVircoin());
                initCards();
            }
        }
    }
}
