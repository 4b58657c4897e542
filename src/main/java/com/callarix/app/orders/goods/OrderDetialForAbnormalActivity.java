/*
 * Shows a pay order that ended in a payment exception as one scrolling list of cards. launch puts
 * the order into the Intent as a serializable extra; onCreate sets the layout and title bar,
 * creates an empty adapter, and then calls viewInit. viewInit binds the adapter to the list, reads
 * the order back and hands it to buildCard. buildCard fills the adapter once with a tip card, the
 * shipping address, a block per merchant order and a closing settlement card.
 */
package com.callarix.app.orders.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.orders.goods.card.orderdetial.ConsigneesAddressForOrderDetialCard;
import com.callarix.app.orders.goods.card.orderdetial.MerchantClassifyCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderAbnormalTipCard;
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

public class OrderDetialForAbnormalActivity extends BaseActivity {

    /**
     * Extra key written by launch and read by viewInit; both sides must use this constant or the
     * order arrives as null.
     */
    public static final String PAYINFO = "payinfo";
    public static final String TAG = OrderDetialForAbnormalActivity.class.getSimpleName();

    private CardArrayAdapter mCardArrayAdapter;
    private CardListView mListView;

    public static void launch(Activity activity, SollanorMall.PayOrder order) {
        Intent intent = new Intent(activity, OrderDetialForAbnormalActivity.class);
        intent.putExtra(PAYINFO, order);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial_for_abnormal);

        // Assigns the title bar field held by the base class, with a back icon and the
        // pay-exception title.
        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
                .leftIcon(R.drawable.ico_back_light)
                .title(R.string.pay_exception)
                .build();

        // Made before viewInit because viewInit attaches it to the list view right away and
        // buildCard then fills it.
        mCardArrayAdapter = new CardArrayAdapter(this, new ArrayList<>());

        viewInit();
    }

    private void viewInit() {
        mListView = (CardListView) findViewById(R.id.list);
        mListView.setAdapter(mCardArrayAdapter);
        // getSerializableExtra returns null when the extra is absent, and buildCard then adds no
        // cards, so the list stays empty.
        SollanorMall.PayOrder mPayOrder = (SollanorMall.PayOrder) getIntent()
                .getSerializableExtra(OrderDetialForAbnormalActivity.PAYINFO);

        buildCard(mPayOrder);
    }

    private void buildCard(SollanorMall.PayOrder mPayOrder) {
        if(mPayOrder != null){
            // Notification is paused so the clear and the many adds below do not each refresh the
            // list; it is switched back on at the end and a single notifyDataSetChanged redraws
            // everything.
            mCardArrayAdapter.setNotifyOnChange(false);
            mCardArrayAdapter.clear();
            mCardArrayAdapter.add(new OrderAbnormalTipCard(this));
            // The address card is built from three fields of the pay order, not passed in
            // ready-made.
            mCardArrayAdapter.add(
                    new ConsigneesAddressForOrderDetialCard(this,
                            new ConsigneesAddress(mPayOrder.getSaddr(), mPayOrder
                                    .getAddressee(), mPayOrder.getAddresseeTelephone())));
            // Each merchant order adds a merchant card, one card per product and a price card; two
            // merchant orders with 3 and 1 products give 1 + 1 + 5 + 3 + 1 = 11 cards, counting
            // the tip, address and settlement cards.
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
                mCardArrayAdapter.add(new OrderGoodsPriceCard(this, childOrder));
            }
            mCardArrayAdapter.add(new OrderPaySettleDetialCard(this,mPayOrder));
            mCardArrayAdapter.setNotifyOnChange(true);
            mCardArrayAdapter.notifyDataSetChanged();
        }
    }
}
