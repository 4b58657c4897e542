package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;

/**
 * A row of switch tabs, one selected at a time. Tapping a tab selects it and tells the listener
 * its name; {@link #setTabs(String[])} selects the first tab and tells the listener too.
 */
public class SwitchTabLayout extends LinearLayout {

    public interface TabSwitchListener {
        void onSwitch(String tabName);
    }

    private TabSwitchListener mListener;
    private int mTextSize;
    private String mCurrentTab;

    public SwitchTabLayout(Context context) {
        this(context, null);
    }

    public SwitchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.text_normal);
    }

    public void setSwitchTabListener(TabSwitchListener listener) {
        mListener = listener;
    }

    /**
     * @param textSizePx text size in pixels
     */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    public void setTabs(String[] tabs) {
        removeAllViews();
        mCurrentTab = null;
        if (tabs == null || tabs.length == 0) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.switch_tab_padding);
        for (final String name : tabs) {
            TextView tab = new TextView(getContext());
            tab.setText(name);
            tab.setTag(name);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!name.equals(mCurrentTab)) {
                        setCurrentTab(name);
                        notifySwitch(name);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.switch_tab_height)));
        }
        setCurrentTab(tabs[0]);
        notifySwitch(tabs[0]);
    }

    /**
     * Marks the tab with this name as selected, without telling the listener.
     */
    public void setCurrentTab(String tabName) {
        mCurrentTab = tabName;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = tab.getTag().equals(tabName);
            tab.setSelected(selected);
            tab.setBackgroundResource(R.drawable.switch_tab_bg);
            tab.setTextColor(getResources().getColor(selected ? R.color.white : R.color.theme_color));
        }
    }

    private void notifySwitch(String name) {
        if (mListener != null) {
            mListener.onSwitch(name);
        }
    }
}
