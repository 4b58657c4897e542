/*
 * Shows the consignee's name, phone number and address on an order-detail card. The constructor
 * copies the three strings out of the given address object. setupInnerViewElements writes them
 * into the layout's three text views each time the card's view is set up.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.shop.ConsigneesAddress;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 收货人所在地
 */
public class ConsigneesAddressForOrderDetialCard extends Card {

    private final String saddr;
    private final String addressee;
    private final String addresseeTelephone;

    /**
     * The address must be non-null. Only the values its fields hold at construction are kept, so
     * later reassignments of those fields are not seen by the card.
     */
    public ConsigneesAddressForOrderDetialCard(Context context, ConsigneesAddress consigneesAddress) {
        super(context, R.layout.card_consignees_address_for_order_detial);
        this.saddr = consigneesAddress.address;
        this.addressee = consigneesAddress.addressee;
        this.addresseeTelephone = consigneesAddress.telephone;
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView consignees_name = (TextView) view.findViewById(R.id.consignees_name);
        TextView consignees_phone = (TextView) view.findViewById(R.id.consignees_phone);
        TextView consignees_address = (TextView) view.findViewById(R.id.consignees_address);

        consignees_name.setText(addressee);
        consignees_address.setText(saddr);
        consignees_phone.setText(addresseeTelephone);
    }
}
