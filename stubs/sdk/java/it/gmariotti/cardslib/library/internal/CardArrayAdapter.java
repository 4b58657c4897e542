// Stand-in for cardslib's CardArrayAdapter (not served on Maven Central): written from the app's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import it.gmariotti.cardslib.library.view.CardView;

/** ArrayAdapter over cards: each row is a {@link CardView} showing one card. */
public class CardArrayAdapter extends ArrayAdapter<Card> {

    protected Context mContext;
    private int mRowLayoutId;

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
        mContext = context;
    }

    private int mInnerViewTypeCount = 1;

    /** Number of row view types the list keeps apart when it recycles rows. */
    public void setInnerViewTypeCount(int viewTypeCount) {
        mInnerViewTypeCount = viewTypeCount;
    }

    @Override
    public int getViewTypeCount() {
        return mInnerViewTypeCount;
    }

    /** Layout of a row; its root (or first descendant) that is a CardView shows the card. */
    public void setRowLayoutId(int rowLayoutId) {
        mRowLayoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = getItem(position);
        View row = convertView;
        CardView cardView = row == null ? null : findCardView(row);
        boolean recycle = cardView != null;
        if (cardView == null) {
            if (mRowLayoutId != 0) {
                row = LayoutInflater.from(mContext).inflate(mRowLayoutId, parent, false);
                cardView = findCardView(row);
            }
            if (cardView == null) {
                cardView = new CardView(mContext);
                row = cardView;
            }
        }
        cardView.setForceReplaceInnerLayout(false);
        cardView.setRecycle(recycle);
        cardView.setCard(card);
        return row;
    }

    private static CardView findCardView(View view) {
        if (view instanceof CardView) {
            return (CardView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CardView found = findCardView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
