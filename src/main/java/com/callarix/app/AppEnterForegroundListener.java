/*
 * Callback that BaseActivity runs when an activity returns from the background.
 */
package com.callarix.app;

public interface AppEnterForegroundListener {

	public void onEnterForeground();

}
