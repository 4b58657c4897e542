/*
 * Checked exception whose only constructor wraps another exception as its cause.
 */
package com.callarix.pb;

public class ProtoBuildException extends Exception {

	private static final long serialVersionUID = 1082609087889636980L;

	public ProtoBuildException(Exception e) {
		super(e);
	}

}
