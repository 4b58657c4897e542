/*
 * Shows one finished merchant order as a list of cards. lanch puts the merchant order, the
 * shipping address and the payment info into the Intent as serializable extras. onCreate sets the
 * layout and title, creates an empty adapter and calls viewInit, which wires the comment button
 * and the list before reading the three extras back. buildCard then fills the adapter with the
 * address, the merchant, each product, the price and a settlement card, and refreshes the list
 * once at the end.
 */
package com.callarix.app.orders.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.orders.goods.card.orderdetial.ConsigneesAddressForOrderDetialCard;
import com.callarix.app.orders.goods.card.orderdetial.MerchantClassifyCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderGoodsCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderGoodsPriceCard;
import com.callarix.app.orders.goods.card.orderdetial.OrderPaySettleDetialCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.MerchantSmp;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.model.shop.SmpGoods;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class OrderDetialForFinishActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Extra keys: lanch writes each value and viewInit reads it back under the same constant,
     * casting it to a fixed type, so swapping keys would throw ClassCastException.
     */
    public static final String CHILDORDERINFO = "child";
    public static final String ADDRESS = "address";
    public static final String PAYMENTINFO="payment";
    public static final String TAG = OrderDetialForFinishActivity.class
            .getSimpleName();

    
    private Button mCommentOrderBtn;
    private CardArrayAdapter mCardArrayAdapter;
    private CardListView mListView;

    public static void lanch(Activity activity, SollanorMall.MerchantOrder merOrder,ConsigneesAddress address,PaymentInfo paymentinfo) {
        Intent intent = new Intent(activity, OrderDetialForFinishActivity.class);
        intent.putExtra(CHILDORDERINFO, merOrder);
        intent.putExtra(ADDRESS, address);
        intent.putExtra(PAYMENTINFO, paymentinfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial_for_finish);

        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
                .leftIcon(R.drawable.ico_back_light).title(R.string.order_detial)
                .build();

        // Created before viewInit because viewInit sets it on the list view before buildCard fills
        // it.
        mCardArrayAdapter = new CardArrayAdapter(this, new ArrayList<>());

        viewInit();
    }

    private void viewInit() {
        mCommentOrderBtn = (Button) findViewById(R.id.comment_order_btn);
        // The activity itself receives this button's clicks through its onClick method.
        mCommentOrderBtn.setOnClickListener(this);

        mListView = (CardListView) findViewById(R.id.list);

        mListView.setAdapter(mCardArrayAdapter);
        SollanorMall.MerchantOrder merOrder = (SollanorMall.MerchantOrder) getIntent()
                .getSerializableExtra(OrderDetialForFinishActivity.CHILDORDERINFO);
        
        // The address comes as a ready ConsigneesAddress extra rather than being built from fields
        // of the order.
        ConsigneesAddress address=(ConsigneesAddress) getIntent().getSerializableExtra(ADDRESS);
        PaymentInfo paymentInfo=(PaymentInfo) getIntent().getSerializableExtra(PAYMENTINFO);
        
        buildCard(merOrder,address,paymentInfo);

    }

    /**
     * Expects a non-null childOrder: getMerchant and getProductsCount are called on it without a
     * check, so a missing extra ends in a NullPointerException.
     */
    private void buildCard(SollanorMall.MerchantOrder childOrder, ConsigneesAddress address, PaymentInfo payment) {

        // Notification is paused so the clear and each add do not refresh the list one by one; it
        // is turned back on at the end and a single notifyDataSetChanged shows all the cards.
        mCardArrayAdapter.setNotifyOnChange(false);
        mCardArrayAdapter.clear();
        // 送货地址
        mCardArrayAdapter.add(new ConsigneesAddressForOrderDetialCard(this,
                address));

        // 商家分类
        mCardArrayAdapter.add(new MerchantClassifyCard(this,
                MerchantSmp.convertFormPb(childOrder.getMerchant())));

        // 商品card信息
        for (int j = 0; j < childOrder.getProductsCount(); ++j) {
            // One goods card per product, in the order's own sequence; an order with no products
            // goes straight from the merchant card to the price card, so three products give six
            // cards in all.
            mCardArrayAdapter.add(new OrderGoodsCard(this, SmpGoods
                    .convertFromPb(childOrder.getProducts(j))));
        } 
        // The price card is given the whole merchant order, not the converted goods, and sits
        // after that order's goods cards.
        mCardArrayAdapter.add(new OrderGoodsPriceCard(this, childOrder));
        mCardArrayAdapter.add(new OrderPaySettleDetialCard(this,null));
        mCardArrayAdapter.setNotifyOnChange(true);
        mCardArrayAdapter.notifyDataSetChanged();
    
    }

    @Override
    public void onClick(View v) {
    }
}
