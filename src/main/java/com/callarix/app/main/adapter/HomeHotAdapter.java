package com.callarix.app.main.adapter;

import android.content.Context;

import com.callarix.app.main.card.DarenCard;
import com.callarix.app.main.card.list.ArticleCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.List;

/**
 * 推荐列表的card adapter：达人card、文章card和专题card混排，每种card一个view类型，
 * 所以回收的行只会给同一种card复用。
 */
public class HomeHotAdapter extends CardArrayAdapter {

    private static final int TYPE_DAREN = 0;
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_OTHER = 2;

    public HomeHotAdapter(Context context, List<Card> cards) {
        super(context, cards);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Card card = getItem(position);
        if (card instanceof DarenCard) {
            return TYPE_DAREN;
        } else if (card instanceof ArticleCard) {
            return TYPE_ARTICLE;
        }
        return TYPE_OTHER;
    }
}
