/*
 * Search bar card with a text field, a cancel button, a clear button and a radio group of three
 * search categories, all reporting to one OnSearchCallback held by the card.
 * setupInnerViewElements binds the views and listeners, focuses the field, asks for the keyboard,
 * then checks the tab for the type given to the constructor. A search fires from the keyboard's
 * search action or from a tab change, but reaches the callback only when the trimmed text is
 * non-empty; the keyboard is hidden afterwards either way. The callback must be set before input
 * arrives, or events are dropped.
 */
package com.callarix.app.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.InputMethodUtils;

import it.gmariotti.cardslib.library.internal.Card;

public class SearchBarCard extends Card implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Category codes kept in searchType; each maps to one radio tab in setupInnerViewElements and
     * onCheckedChanged.
     */
    public final static int SEARCH_TYPE_RESTURANT = 0;
    public final static int SEARCH_TYPE_USER = 1;
    public final static int SEARCH_TYPE_GOODS = 2;

    public interface OnSearchCallback {
        public void onSearchCancel();
        
        /**
         * The card itself always passes false for fromHistory.
         */
        public void onSearch(String key, boolean fromHistory);
        
        public void onKeyDelete();
    }    
    
    private OnSearchCallback callback;
    private EditText search_input;
    private TextView search_cancel_btn;
    private View delete_key_btn;
    private RadioGroup searchTypeRadio;

    /**
     * Starts as the constructor's value and is overwritten whenever onCheckedChanged sees one of
     * the three known tab ids.
     */
    private int searchType = SEARCH_TYPE_RESTURANT;

    public SearchBarCard(Context context, int defaultSearchType) {
        super(context, R.layout.card_search_bar);
        this.searchType = defaultSearchType;
    }
    
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        searchTypeRadio = (RadioGroup) view.findViewById(R.id.searchTypeRadio);
        search_input = (EditText) view.findViewById(R.id.search_input);
        search_cancel_btn = (TextView) view.findViewById(R.id.search_cancel_btn);
        delete_key_btn = view.findViewById(R.id.delete_key_btn);
        
        searchTypeRadio.setOnCheckedChangeListener(this);

        search_cancel_btn.setOnClickListener(this);
        delete_key_btn.setOnClickListener(this);
        // Removing before adding keeps the watcher registered once if the card is bound to a view
        // again.
        search_input.removeTextChangedListener(watcher);
        search_input.addTextChangedListener(watcher);
        search_input.requestFocus();
        search_input.setOnEditorActionListener(actionListener);
        showSoftInput();
        // The radio listener is already set, so a tab change here runs onCheckedChanged, which
        // sets the hint and calls toSearch; with an empty field that only hides the keyboard. A
        // type outside the three codes checks no tab.
        switch (searchType) {
        case SEARCH_TYPE_GOODS:
            searchTypeRadio.check(R.id.search_tab_goods);
            break;
        case SEARCH_TYPE_RESTURANT:
            searchTypeRadio.check(R.id.search_tab_restaurant);
            break;
        case SEARCH_TYPE_USER:
            searchTypeRadio.check(R.id.search_tab_user);
            break;
        }
    }

    /**
     * Posts the request to the field's queue 200 ms later, and it is made only if the input method
     * manager reports isActive().
     */
    public void showSoftInput() {
        search_input.postDelayed(new Runnable() {
            public void run() {    
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
                if (imm.isActive()) {
                    imm.showSoftInput(search_input, InputMethodManager.SHOW_IMPLICIT);                    
                }
            }
        }, 200);
    }

    
    /**
     * key must be non-null, since its length places the cursor at the end; setting the text also
     * runs the watcher, so a non-empty key shows the clear button.
     */
    public void setKey(String key) {
        search_input.setText(key);
        search_input.setSelection(key.length());
    }
    
    public int getSearchType() {
        return searchType;
    }
    
    public void setOnSearchCallback(OnSearchCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Only the IME search action is consumed; other actions return false and get default handling.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                toSearch();
                return true;
            }
            return false;
        }
    };
    
    public void hideSoftInput() {
        InputMethodUtils.hideInputMethod(getContext(), search_input);
    }
    
    /**
     * Example: "  pizza " passes the trimmed length check, and the callback receives "  pizza " as
     * typed; "   " trims to empty and sends nothing. The keyboard is hidden in both cases, and
     * nothing is sent while no callback is set.
     */
    private void toSearch() {
        String key = search_input.getText().toString().trim();
        if(callback != null && key.length()>0) {
            callback.onSearch(search_input.getText().toString(), false);
        }
        InputMethodUtils.hideInputMethod(getContext(), search_input);
    }
    
    /**
     * Views are matched by identity against the two buttons bound in setupInnerViewElements.
     */
    @Override
    public void onClick(View v) {
        if(v == search_cancel_btn) {
            if(callback != null) callback.onSearchCancel();
        } else if (v==delete_key_btn){
            // Clearing the text runs the watcher, which hides the clear button before the callback
            // is told.
            search_input.setText("");
            if(callback != null) callback.onKeyDelete();
        }
    }
 
    /**
     * Each tab change reruns the search with the current text in the new category, so switching
     * tabs after typing gives new results without pressing search.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {        
        switch (checkedId) {
        case R.id.search_tab_goods:
            searchType = SEARCH_TYPE_GOODS;
            search_input.setHint(R.string.search_hint_goods);
            break;
        case R.id.search_tab_restaurant:            
            searchType = SEARCH_TYPE_RESTURANT;
            search_input.setHint(R.string.search_hint_rest);
            break;
        case R.id.search_tab_user:
            searchType = SEARCH_TYPE_USER;
            search_input.setHint(R.string.search_hint_user);
            break;
        }
        toSearch();
    }
    
    private TextWatcher watcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
            // The clear button is shown only while the field holds at least one character, spaces
            // included.
            if(search_input.getText().toString().length()>0){
                delete_key_btn.setVisibility(View.VISIBLE);
            } else {
                delete_key_btn.setVisibility(View.GONE);
            }
        }
    };
}
