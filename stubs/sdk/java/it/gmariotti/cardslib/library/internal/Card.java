// Stand-in for cardslib's Card (not served on Maven Central): written from the app's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.view.CardView;

/**
 * A card: an inner layout inflated into a {@link CardView}, bound by
 * {@link #setupInnerViewElements(ViewGroup, View)}.
 */
public class Card {

    /** Called when the card view hosting this card is clicked. */
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected static String TAG = "Card";

    protected Context mContext;
    private final int mInnerLayout;
    private CardView mCardView;
    private OnCardClickListener mOnClickListener;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /**
     * Binds the inner view. The base card binds nothing.
     *
     * @param parent the card view the inner view was added to
     * @param view   the inflated inner layout
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public Context getContext() {
        return mContext;
    }

    /** The card view that shows this card, or null while it is not shown. */
    public CardView getCardView() {
        return mCardView;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        mOnClickListener = listener;
        if (mCardView != null && mCardView.getCard() == this) {
            mCardView.bindClickListener();
        }
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    /** Layout resource of the inner view. */
    public int getInnerLayout() {
        return mInnerLayout;
    }

    /** Inflates the inner layout into parent and binds it. */
    public View getInnerView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(mInnerLayout, parent, false);
        parent.addView(view);
        setupInnerViewElements(parent, view);
        return view;
    }

    /** Set by the card view that shows this card. */
    public void setCardView(CardView cardView) {
        mCardView = cardView;
    }
}
