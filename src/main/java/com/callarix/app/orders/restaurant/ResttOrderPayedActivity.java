/*
 * Shows a restaurant order detail screen as a white-titled list of five cards: info, goods, price,
 * remark and status. onCreate sets the layout and title bar, then attaches the card adapter to the
 * list before initCards fills it. Each card is built with only this activity, and the fields keep
 * references to all five.
 */
package com.callarix.app.orders.restaurant;

import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.orders.restaurant.cards.OrderGoodsCard;
import com.callarix.app.orders.restaurant.cards.OrderInfoCard;
import com.callarix.app.orders.restaurant.cards.OrderPriceCard;
import com.callarix.app.orders.restaurant.cards.OrderRemarkCard;
import com.callarix.app.orders.restaurant.cards.OrderStatusCard;
import com.callarix.app.widget.CardListView;
import com.callarix.app.widget.TitleBarConfig;

import java.util.ArrayList;

public class ResttOrderPayedActivity extends BaseActivity {

  private CardListView cardList;
  private it.gmariotti.cardslib.library.a.c cardAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_orderdetail_restaurant);

    titleBar = new TitleBarConfig.TitleBarBuilder(this, TitleStyle.WHITE)
            .setBackIcon(R.drawable.ico_back_light)
            .setTitle(R.string.order_detial).build();

    cardList = (CardListView) findViewById(R.id.list);

    // The adapter starts with an empty list and is attached to the list before any card is added.
    cardAdapter = new it.gmariotti.cardslib.library.a.c(this, new ArrayList<>());
    cardList.setAdapter(cardAdapter);

    initCards();

  }


  private OrderInfoCard infoCard;
  private OrderGoodsCard goodsCard;
  private OrderPriceCard priceCard;
  private OrderRemarkCard remarkCard;
  private OrderStatusCard statusCard;

  /**
   * Adds the cards one by one in this order: info, goods, price, remark, status.
   */
  private void initCards() {
    infoCard = new OrderInfoCard(this);
    cardAdapter.add(infoCard);

    goodsCard = new OrderGoodsCard(this);
    cardAdapter.add(goodsCard);

    priceCard = new OrderPriceCard(this);
    cardAdapter.add(priceCard);

    remarkCard = new OrderRemarkCard(this);
    cardAdapter.add(remarkCard);

    statusCard = new OrderStatusCard(this);
    cardAdapter.add(statusCard);
  }
}
