/*
 * Static wrappers around InputMethodManager for showing, hiding and checking the soft keyboard;
 * each fetches the manager from the given Context.
 */
package com.callarix.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
	/**
	 * 弹出输入法窗口
	 */
	public static void showInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling it while the keyboard is up can hide
		// it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 弹出输入法窗口
	 * */
	public static void showInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		// Focus is requested after the toggle so the view takes input once the keyboard appears.
		v.requestFocus();
	}

	/**
	 * 隐藏输入法窗口
	 * */
	public static void hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so v must be attached to a window.
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}
	/**
	 * 输入法窗口是否显示
	 * */
	public static boolean isInputMethodShow(Context context){
		boolean flag = false;
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive reports whether any view is currently active in the input method, not whether
		// the keyboard window is on screen.
		flag = imm.isActive();
		return flag;
	}
}
