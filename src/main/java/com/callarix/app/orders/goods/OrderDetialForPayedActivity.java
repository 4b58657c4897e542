/*
 * Shows one paid merchant order as a card list headed by a paid-status banner. lanch stores the
 * merchant order, the shipping address and the payment info as serializable extras. onCreate sets
 * the layout and title, creates an empty adapter and calls viewInit, which binds the adapter to
 * the list, reads the three extras and passes them to buildCard. Where other detail screens close
 * with price and settlement cards, this one ends with a payment info card built from the
 * PaymentInfo extra.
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
import com.callarix.app.orders.goods.card.orderdetial.OrderPaymentInfoCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.MerchantSmp;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.model.shop.SmpGoods;
import com.callarix.pb.SollanorMall;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class OrderDetialForPayedActivity extends BaseActivity {

    /**
     * PAYINFO holds the merchant order, PAYADDRESS the address and PAYMENT the payment info; lanch
     * and viewInit must pair keys and types the same way, since each read casts to a fixed class
     * and a mismatch throws ClassCastException.
     */
    public static final String PAYINFO = "payinfo";
    public static final String PAYMENT ="payment";
    public static final String PAYADDRESS ="payaddress";
    public static final String TAG = OrderDetialForPayedActivity.class.getSimpleName();

    private CardArrayAdapter mCardArrayAdapter;
    private CardListView mListView;
    
    public static void lanch(Activity activity, SollanorMall.MerchantOrder order,ConsigneesAddress address,PaymentInfo payment) {
        Intent intent = new Intent(activity, OrderDetialForPayedActivity.class);
        intent.putExtra(PAYINFO, order);
        intent.putExtra(PAYADDRESS, address);
        intent.putExtra(PAYMENT, payment);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial_for_payed);
        
        mTitleBar=new TitleBar.Builder(this, ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light).title(R.string.order_detial).build();
      
        // Made before viewInit because viewInit attaches it to the list view right away.
        mCardArrayAdapter = new CardArrayAdapter(this,new ArrayList<>());
        viewInit();
    }

    private void viewInit() {
        mListView=(CardListView) findViewById(R.id.list);
        mListView.setAdapter(mCardArrayAdapter);
        // getSerializableExtra returns null for a missing key; order must be present because
        // buildCard reads its merchant without a check.
        SollanorMall.MerchantOrder  order = (SollanorMall.MerchantOrder) getIntent().getSerializableExtra(OrderDetialForPayedActivity.PAYINFO);
        ConsigneesAddress address = (ConsigneesAddress) getIntent().getSerializableExtra(PAYADDRESS);
        PaymentInfo payment=(PaymentInfo) getIntent().getSerializableExtra(PAYMENT);
        buildCard(order,address,payment);
    }

    /**
     * Cards go in this order: status banner, address, merchant, one goods card per product, then
     * payment info; an order with two products gives six cards.
     */
    private void buildCard(SollanorMall.MerchantOrder order,ConsigneesAddress address,PaymentInfo payment) {
        // Notification is paused so the clear and adds do not each refresh the list; a single
        // notifyDataSetChanged at the end redraws it once.
        mCardArrayAdapter.setNotifyOnChange(false);
        mCardArrayAdapter.clear();
        OrderDetailPayTitleCard payedCard=new OrderDetailPayTitleCard(this);
        // The banner text is read from string resources, so it follows the device language.
        payedCard.setLabel(getResources().getString(R.string.order_status_payed));
        mCardArrayAdapter.add(payedCard);
        mCardArrayAdapter.add(new ConsigneesAddressForOrderDetialCard(this,address));
        //商家分类
        mCardArrayAdapter.add(new MerchantClassifyCard(this, MerchantSmp.convertFormPb(order.getMerchant())));
        //商品card信息
        for(int i=0;i<order.getProductsCount();++i){
            mCardArrayAdapter.add(new OrderGoodsCard(this, SmpGoods.convertFromPb(order.getProducts(i))));
        }
        OrderPaymentInfoCard infoCard=new OrderPaymentInfoCard(this, payment);
        mCardArrayAdapter.add(infoCard);
        mCardArrayAdapter.setNotifyOnChange(true);
        mCardArrayAdapter.notifyDataSetChanged();
    }

   
}
