/*
 * A ListView that reads a row layout resource from its XML attributes, falling back to a default.
 * When given one of the card library's array or cursor adapters, it passes that layout to the
 * adapter before installing it. Any other adapter is installed unchanged after a warning is
 * logged.
 */
package com.callarix.app.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callarix.R;

/**
 * ListView which hosts card's elements
 */
public class CardListView extends ListView {

    // --------------------------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------------------------
    protected String tag = PullToRefreshCardListView.class.getSimpleName();
    /**
     * The default row layout, replaced by the layout attribute when one is present.
     */
    protected int layoutResId = R.layout.list_card_matcha;

    // --------------------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------------------

    public CardListView(Context context) {
        super(context);
        // With no attribute set, the lookup falls through to theme and style defaults, leaving the
        // default layout.
        initAttributes(null, 0);
    }

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    // --------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Init layout elements and attributes
     *
     * @param attrs
     * @param defStyle
     */
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        // Protected, so subclasses can add their own attribute reading; every constructor calls it
        // after the superclass constructor.
        readLayoutAttributes(attrs, defStyle);
    }

    /**
     * Read attributes from layout
     *
     * @param attrs
     * @param defStyle
     */
    protected void readLayoutAttributes(AttributeSet attrs, int defStyle) {
        // Reset first so the default is the fallback for getResourceId.
        layoutResId=R.layout.list_card_matcha;
        // defStyle serves as both the default style attribute and the default style resource.
        final TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.card_options, defStyle, defStyle);
        try {
            // If we have custom implementation, use value in layout
            layoutResId = array.getResourceId(4, layoutResId);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
            array.recycle();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------------------

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The row layout is handed to the adapter before super.setAdapter attaches it to the list.
        if (adapter instanceof it.gmariotti.cardslib.library.internal.CardCursorAdapter) {
            //Passing additional attributes
            ((it.gmariotti.cardslib.library.internal.CardCursorAdapter) adapter).setRowLayoutId(layoutResId);
        } else if (adapter instanceof it.gmariotti.cardslib.library.internal.CardArrayAdapter) {
            //Passing additional attributes
            ((it.gmariotti.cardslib.library.internal.CardArrayAdapter) adapter).setRowLayoutId(layoutResId);
        } else {
            // Any other adapter gets no row layout and is only warned about under the tag.
            Log.w(tag, "You are using a generic adapter. Pay attention: your adapter has to call cardArrayAdapter#getView method");
        }
        super.setAdapter(adapter);
    }
}
