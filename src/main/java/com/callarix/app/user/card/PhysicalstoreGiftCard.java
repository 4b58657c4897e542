/*
 * Renders one store gift into the card_physicalstore_gift layout: the face value, the end date
 * inside the gift_expired_time_label string, and the description after PublicUtil.ToDBC. getGift
 * lets holders of the card reach the gift it was built from.
 */
package com.callarix.app.user.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.NumberView;
import com.callarix.model.UserGift;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class PhysicalstoreGiftCard extends Card {

    private UserGift mGift;
    private NumberView mGiftValueView;
    private TextView mGiftValidTimeView;
    private TextView mGiftTypeView;
    private TextView gift_desc;

    public PhysicalstoreGiftCard(Context context, UserGift gift) {
        super(context, R.layout.card_physicalstore_gift);
        mGift = gift;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        mGiftValueView = (NumberView) view.findViewById(R.id.gift_value);
        mGiftTypeView = (TextView) view.findViewById(R.id.gift_type);
        mGiftValidTimeView = (TextView) view.findViewById(R.id.gift_validtime);
        gift_desc = (TextView) view.findViewById(R.id.gift_desc);
        mGiftValueView.setNumber(mGift.parValue+"");

        // tEnd is in seconds, and the 1000L literal keeps the multiplication in long so large
        // values such as 1,700,000,000 do not overflow int.
        mGiftValidTimeView.setText(getContext().getString(R.string.gift_expired_time_label, PublicUtil.getYMDDate(mGift.tEnd * 1000L)));
        gift_desc.setText(PublicUtil.ToDBC(mGift.desc));
    }

    /**
     * Returns the same UserGift instance passed to the constructor.
     */
    public UserGift getGift() {
        return mGift;
    }
}
