// Stand-in for cardslib's CardListView (not served on Maven Central): written from the app's calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that lists cards (rows come from a CardArrayAdapter). */
public class CardListView extends ListView {

    public CardListView(Context context) {
        super(context);
    }

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
