/*
 * Shows a stored shipping address (recipient name, phone and full address) in a card and, when the
 * card is enterable, opens the address-editing flow on tap. One enterable flag drives two things:
 * whether the next arrow is shown during view setup, and whether a click does anything. Both
 * therefore agree for whatever value was set before the views were bound.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.util.ShipAddressUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 类名称：ConsigneesAddressCard
 * 类描述：显示收货地址信息
 */
public class ConsigneesAddressCard extends Card implements
        Card.OnCardClickListener {
    /**
     * The address is fixed at construction. Its addressee, telephone and getDetailAddress() are
     * read each time the card's views are bound.
     */
    private final ConsigneesAddress mConsigneesAddress;
    /**
     * Defaults to true, so a card allows editing unless setIsEntryable(false) is called.
     */
    private boolean mIsEntryable = true;

    public ConsigneesAddressCard(Context context, ConsigneesAddress saddr) {
        super(context, R.layout.card_consignees_address);
        mConsigneesAddress = saddr;

        setOnClickListener(this);
    }

    /**
     * Call this before the views are bound: the arrow's visibility is applied only in
     * setupInnerViewElements, while clicks read the flag at the moment of the tap.
     */
    public void setIsEntryable(boolean entryable) {
        mIsEntryable = entryable;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView consignees_name = (TextView) view
                .findViewById(R.id.consignees_name);
        TextView consignees_phone = (TextView) view
                .findViewById(R.id.consignees_phone);
        TextView consignees_address = (TextView) view
                .findViewById(R.id.consignees_address);
        View ico_next = view.findViewById(R.id.ico_next);

        consignees_name.setText(mConsigneesAddress.addressee);
        consignees_phone.setText(mConsigneesAddress.telephone);
        consignees_address.setText(mConsigneesAddress.getDetailAddress());

        if (mIsEntryable) {
            ico_next.setVisibility(View.VISIBLE);
        } else {
            ico_next.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(Card card, View view) {
        if (mIsEntryable) {
            // The card's context is cast to Activity here, so the card must be built with an
            // Activity context.
            ShipAddressUtil.startToModifyAddress(
                    (Activity) mContext,
                    mConsigneesAddress, 0);
        }
    }

}
