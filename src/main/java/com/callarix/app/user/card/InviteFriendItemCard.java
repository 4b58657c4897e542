/*
 * Renders one invited friend as a card showing the name and the registration date, formatted into
 * the invite_regist_time string.
 */
package com.callarix.app.user.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class InviteFriendItemCard extends Card {

    private int mTimestamp;
    private String mName;

    public InviteFriendItemCard(Context context, String name, int timestamp) {
        super(context, R.layout.card_invite_friend_item);
        mName = name;
        mTimestamp = timestamp;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView registTime = (TextView) view.findViewById(R.id.regist_time);
        name.setText(mName);
        // mTimestamp is in seconds; multiplying by the long 1000l promotes the product to long, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms rather than an overflowed int.
        registTime.setText(getContext().getString(R.string.invite_regist_time, PublicUtil.getYMDDate(mTimestamp * 1000l)));
    }
}
