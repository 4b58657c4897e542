/*
 * Checked exception built either around a wrapped cause exception or with no cause.
 */
package com.callarix.pb;

public class ProtoParseException extends Exception {

	private static final long serialVersionUID = 4785135841359193441L;

	public ProtoParseException(Exception e) {
		super(e);
	}

	public ProtoParseException() {
	}

}
