/*
 * Shows the result of a successful payment for a whole pay order, which can span several merchant
 * orders. lanch serializes the PayOrder into the Intent under PAYINFO. onCreate sets the layout
 * and a pay-success title, creates an empty adapter and calls viewInit, which binds the adapter to
 * the list and passes the order read back from the Intent to buildCard. buildCard lists a success
 * banner, the shipping address, a block per merchant order and a closing settlement card for the
 * whole pay order.
 */
package com.callarix.app.orders.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.orders.goods.card.orderdetial.ConsigneesAddressForOrderDetialCard;
import com.callarix.app.orders.goods.card.orderdetial.MerchantClassifyCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderDetailPayTitleCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderGoodsCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderGoodsPriceCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderPaySettleDetialCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.MerchantSmp;
import com.callarix.model.shop.SmpGoods;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class OrderDetialForSuccessActivity extends BaseActivity {

    /**
     * Key written by lanch and read by viewInit; both must use this constant or the order arrives
     * as null.
     */
    public static final String PAYINFO = "payinfo";
    public static final String TAG = OrderDetialForSuccessActivity.class.getSimpleName();

    private CardArrayAdapter mCardArrayAdapter;
    private CardListView mListView;

    public static void lanch(Activity activity, SollanorMall.PayOrder order) {
        Intent intent = new Intent(activity, OrderDetialForSuccessActivity.class);
        intent.putExtra(PAYINFO, order);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial_for_success);

        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
                .leftIcon(R.drawable.ico_back_light)
                .title(R.string.pay_success)
                .build();

        // Created before viewInit because viewInit sets it on the list view before buildCard fills
        // it.
        mCardArrayAdapter = new CardArrayAdapter(this, new ArrayList<>());

        viewInit();
    }

    private void viewInit() {

        mListView = (CardListView) findViewById(R.id.list);
        mListView.setAdapter(mCardArrayAdapter);

        SollanorMall.PayOrder mPayOrder = (SollanorMall.PayOrder) getIntent()
                .getSerializableExtra(OrderDetialForSuccessActivity.PAYINFO);
        
        buildCard(mPayOrder);
    }

    /**
     * mPayOrder must be non-null: its address fields are read without a check, so a missing
     * PAYINFO extra throws a NullPointerException.
     */
    private void buildCard(SollanorMall.PayOrder mPayOrder) {
               
        // Notification is paused while the adapter is cleared and refilled, so the list is not
        // refreshed after every single add.
        mCardArrayAdapter.setNotifyOnChange(false);
        mCardArrayAdapter.clear();
        //付款成功
        OrderDetailPayTitleCard payedCard=new OrderDetailPayTitleCard(this);
        // The banner reuses the pay-success string that also titles the screen.
        payedCard.setLabel(getResources().getString(R.string.pay_success));
        mCardArrayAdapter.add(payedCard);
        //送货地址
        mCardArrayAdapter.add(
                new ConsigneesAddressForOrderDetialCard(this,
                        new ConsigneesAddress(mPayOrder.getSaddr(), mPayOrder
                                .getAddressee(), mPayOrder.getAddresseeTelephone())));
        // Child orders appear in the pay order's sequence; each adds its merchant card, one goods
        // card per product and its price card, so a child with 2 products adds 4 cards.
        for (int i = 0; i < mPayOrder.getChildOrderCount(); ++i) {
            SollanorMall.MerchantOrder childOrder = mPayOrder.getChildOrder(i);
            // 商家分类
            mCardArrayAdapter.add(new MerchantClassifyCard(this, MerchantSmp
                    .convertFormPb(childOrder.getMerchant())));

            // 商品card信息
            for (int j = 0; j < childOrder.getProductsCount(); ++j) {
                mCardArrayAdapter.add(new OrderGoodsCard(this, SmpGoods
                        .convertFromPb(childOrder.getProducts(j))));
            }
            // The price card closes the current merchant's block, after that child order's goods
            // cards.
            mCardArrayAdapter.add(new OrderGoodsPriceCard(this, childOrder));
        }

        // The settlement card gets the whole pay order rather than one child order, and is added
        // once after all merchant blocks.
        mCardArrayAdapter.add(new OrderPaySettleDetialCard(this, mPayOrder));
        // Notification is turned back on, and a single refresh shows all the cards at once.
        mCardArrayAdapter.setNotifyOnChange(true);
        mCardArrayAdapter.notifyDataSetChanged();
    }
}
