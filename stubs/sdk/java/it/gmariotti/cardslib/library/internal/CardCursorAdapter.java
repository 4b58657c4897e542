// Stand-in for cardslib's CardCursorAdapter (not served on Maven Central): written from the app's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * Cursor adapter over cards. The app only names the type and hands it a row layout
 * (app.widget.listview.CardListView#setAdapter); no app class extends it.
 */
public abstract class CardCursorAdapter extends CursorAdapter {

    protected int mRowLayoutId;

    public CardCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public void setRowLayoutId(int rowLayoutId) {
        mRowLayoutId = rowLayoutId;
    }
}
