/*
 * Shows one picture entry from a protobuf PicInfo as a card with a title, a description and a
 * square logo, and hides either text view when its text is empty.
 */
package com.callarix.app.orders.goods.card;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * @Title: MerchantMeritCard.java
 */
public class MerchantMeritCard extends Card {

    private final SollanorProto.PicInfo mPicInfo;

    public MerchantMeritCard(Context context, SollanorProto.PicInfo picInfo) {
        super(context, R.layout.card_merchant_merit);
        mPicInfo = picInfo;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView title = (TextView) view.findViewById(R.id.merit_title);
        TextView desc = (TextView) view.findViewById(R.id.merit_desc);
        SquareImageView logo = (SquareImageView) view.findViewById(R.id.merit_logo);

        setTextView(title, mPicInfo.getName());
        // The comment text goes through PublicUtil.fixTextViewShow before setTextView checks it
        // for emptiness.
        setTextView(desc, PublicUtil.fixTextViewShow(mPicInfo.getCommentText()));

        String logoUrl = PublicUtil.convertUrl(mPicInfo.getUrl());
        // Unlike the two text fields, the logo is set without an emptiness check on the converted
        // URL.
        logo.setImageURI(Uri.parse(logoUrl));
    }

    /**
     * Toggles visibility both ways, so a view reused for an empty value is hidden and one reused
     * for a non-empty value is shown again.
     */
    private void setTextView(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }
}
