// Stand-in for cardslib's CardView (not served on Maven Central): written from the app's calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Hosts one {@link Card} (a vertical LinearLayout): holds its inflated inner view and forwards
 * clicks to the card's listener.
 */
public class CardView extends LinearLayout {

    private Card mCard;
    private View mInnerView;
    private int mInnerLayout;
    private boolean mRecycle;
    private boolean mForceReplaceInnerLayout;

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Shows card. The inner view already here is kept and bound again only when recycling is on,
     * no replacement is forced and the card uses the same inner layout; otherwise it is replaced by
     * a freshly inflated one.
     */
    public void setCard(Card card) {
        if (mCard != null && mCard != card && mCard.getCardView() == this) {
            mCard.setCardView(null);
        }
        mCard = card;
        if (card == null) {
            removeInnerView();
            bindClickListener();
            return;
        }
        card.setCardView(this);
        if (mRecycle && !mForceReplaceInnerLayout && mInnerView != null
                && mInnerLayout == card.getInnerLayout()) {
            card.setupInnerViewElements(this, mInnerView);
        } else {
            removeInnerView();
            mInnerLayout = card.getInnerLayout();
            mInnerView = card.getInnerView(getContext(), this);
        }
        bindClickListener();
    }

    public Card getCard() {
        return mCard;
    }

    public void setRecycle(boolean recycle) {
        mRecycle = recycle;
    }

    public void setForceReplaceInnerLayout(boolean forceReplaceInnerLayout) {
        mForceReplaceInnerLayout = forceReplaceInnerLayout;
    }

    /** Routes clicks on this view to the current card's OnCardClickListener. */
    public void bindClickListener() {
        final Card card = mCard;
        if (card != null && card.getOnClickListener() != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Card.OnCardClickListener listener = card.getOnClickListener();
                    if (listener != null) {
                        listener.onClick(card, v);
                    }
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    private void removeInnerView() {
        if (mInnerView != null) {
            removeView(mInnerView);
            mInnerView = null;
        }
    }
}
