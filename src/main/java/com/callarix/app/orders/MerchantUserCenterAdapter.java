package com.callarix.app.orders;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.List;

/**
 * 商家主页的卡片列表
 */
public class MerchantUserCenterAdapter extends CardArrayAdapter {

    public MerchantUserCenterAdapter(Context context, List<Card> cards) {
        super(context, cards);
    }
}
