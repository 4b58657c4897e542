/*
 * Caps an input field at a fixed length, leaving truncation to LengthFilter, and shows a toast the
 * first time an edit starts at or past the cap.
 */
package com.callarix.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框长度限制
 */
public class InputLengthFilter extends InputFilter.LengthFilter {
    public String TAG = InputLengthFilter.class.getSimpleName();
    private final int mMax;
    private Context mContext;
    private String mToastStr;
    private boolean isToast = false;

    public InputLengthFilter(Context context, String toastStr, int max) {
        super(max);
        mContext = context;
        mToastStr = toastStr;
        mMax = max;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // dstart >= mMax means the edit begins at or beyond the limit; with max 10, typing at
        // position 10 shows the toast. isToast is never reset, so each instance shows it at most
        // once.
        if (!isToast && dstart >= mMax) {
            PublicUtil.showToast(mContext, mToastStr);
            isToast = true;
        }

        // LengthFilter keeps only what still fits.
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
