/*
 * Builds a vertical list of key/value row cards and aligns their label columns. Rows are added in
 * display order, and the first one added is styled as the top row. lastOneAtBottom styles the
 * current last row as the bottom and drops its divider. measureCards then finds the widest label
 * at the normal text size and forces that width onto every card, so the values line up.
 */
package com.callarix.util;

import android.content.Context;
import android.graphics.Paint;

import com.callarix.R;
import com.callarix.app.welfare.card.WelfareBrightRowCard;
import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

public class WelfareRowCardUtils {

    private Context mContext;
    private List<WelfareBrightRowCard> cards;

    public WelfareRowCardUtils(Context context){
        this.mContext = context;
        this.cards = new ArrayList<WelfareBrightRowCard>();
    }

    public void addRow(String keyName, String value){
        WelfareBrightRowCard row = new WelfareBrightRowCard(mContext);
        row.setValues(keyName, value);
        // Only the very first row gets top styling, because the size is checked before the add.
        if (cards.size() == 0) row.atTop();
        cards.add(row);
    }
    
    public void addRow(SollanorMall.ProductInfo.Pair pair){
        WelfareBrightRowCard row = new WelfareBrightRowCard(mContext);
        row.setPair(pair);
        if (cards.size() == 0) row.atTop();
        cards.add(row);
    }
      
    /**
     * Call after the last addRow; a row added later would leave this one styled as the bottom.
     * Does nothing on an empty list.
     */
    public void lastOneAtBottom(){
        if (cards.size() > 0){
            WelfareBrightRowCard card = cards.get(cards.size()-1);
            card.atBottom();
            card.setDivider(false);
        }
    }
    
    /**
     * Works in two passes: first the widest label, then that width for every card. E.g. labels of
     * 40.5, 72.3 and 55 px give 72.3, and every card gets 72 after the int cast. Returns the
     * internal list itself.
     */
    public List<WelfareBrightRowCard> measureCards(){
        Paint paint = new Paint();
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.text_normal));
        float maxWidth = 0;
        for (int i = 0; i < cards.size(); i++) {
            WelfareBrightRowCard card = cards.get(i);
            float width = card.getNameWidth(paint);
            if (width > maxWidth) maxWidth = width;
        }
        for (int i = 0; i < cards.size(); i++) {
            WelfareBrightRowCard card = cards.get(i);
            card.setForceWidth((int)maxWidth);
        }
        return cards;
        
    }
}
