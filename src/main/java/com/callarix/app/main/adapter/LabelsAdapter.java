/*
 * Shows category tag lists as cards of two tags each, on top of cardslib's CardArrayAdapter.
 * setClassTagList appends the cards, and getView spaces them with 12dp padding.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.app.main.card.TowLabelsCard;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

public class LabelsAdapter extends CardArrayAdapter {

    /**
     * Field initializers run after the superclass constructor, so mContext is already set when
     * this is computed.
     */
    int dp_12 = PublicUtil.dip2px(mContext, 12);

    public LabelsAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The first card also gets top padding, so the gap above it matches the gaps between
        // cards.
        if (position == 0) {
            v.setPadding(0, dp_12, 0, dp_12);
        } else {
            v.setPadding(0, 0, 0, dp_12);
        }
        return v;
    }

    /**
     * Appends to any existing cards; it does not clear them first.
     */
    public void setClassTagList(ArrayList<SollanorProto.ClassTagList> cateClassTagLists) {
        final int cateArraySize = cateClassTagLists.size();
        for (int cateIndex = 0; cateIndex < cateArraySize; ++cateIndex) {
            SollanorProto.ClassTagList classTagList = cateClassTagLists.get(cateIndex);
            final int type = classTagList.getType();
            final int tagArraySize = classTagList.getTagListCount();
            // two tags per card; the right one may be missing
            for (int tagIndex = 0; tagIndex < tagArraySize; ++tagIndex) {
                TowLabelsCard.ClassTagWrapper left = new TowLabelsCard.ClassTagWrapper(classTagList.getTagList(tagIndex), type);
                TowLabelsCard.ClassTagWrapper right = null;
                // Advancing the index here makes each pass take two tags: 5 tags give cards (0,1),
                // (2,3) and (4, none).
                if (++tagIndex < tagArraySize) {
                    right = new TowLabelsCard.ClassTagWrapper(classTagList.getTagList(tagIndex), type);
                }
                add(new TowLabelsCard(mContext, left, right));
            }
        }
    }
}
