package com.callarix.app.widget.stickycardlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.callarix.R;

import it.gmariotti.cardslib.library.a.c;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyCardListView extends StickyListHeadersListView {

	protected static String LOG_TAG = "CardListView";

	protected c cardAdapter;

    protected int layoutResId = R.layout.list_card_layout;
	
    public StickyCardListView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public StickyCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public StickyCardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }


    /**
     * Every constructor runs this before any adapter is set, so layoutResId is ready when
     * setAdapter hands it on.
     */
    protected void initAttributes(AttributeSet attrs, int defStyle)  {
        readStyleAttributes(attrs, defStyle);
        
		//No divider
		setDividerHeight(0);

    }

    protected void readStyleAttributes(AttributeSet attrs, int defStyle) {
    	layoutResId = R.layout.list_card_layout;
    	
		// defStyle is passed as both the default style attribute and the default style resource.
		// layoutResId is reset first, so a missing index 4 leaves list_card_layout in place. The
		// finally block recycles the array even if reading fails.
		final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, com.callarix.lib.R.styleable.card_options, defStyle, defStyle);
		try {
			layoutResId = a.getResourceId(4, layoutResId);
		} finally {
			a.recycle();
		}
    }


        @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Only a CardListAdapter gets the row layout and this list. Any other adapter is passed
        // through unchanged.
        if (adapter instanceof CardListAdapter)
            setAdapter((CardListAdapter) adapter);
        else {
            Log.w(LOG_TAG, "You are using a generic adapter. Pay attention: your adapter has to call cardArrayAdapter#getView method");
            super.setAdapter(adapter);
        }
    }

    public void setAdapter(CardListAdapter adapter) {
    	// The adapter gets the row layout id and this view after it is attached.
    	super.setAdapter(adapter);
        adapter.setRowLayoutId(layoutResId);
    	adapter.setListView(this);
		cardAdapter = adapter;
    }
}
