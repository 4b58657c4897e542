/*
 * Base checked exception for this networking layer; besides message and cause it may carry the
 * NetworkResponse behind the failure, which every constructor except the NetworkResponse one
 * leaves null.
 */
package com.callarix.net.shortconn;

@SuppressWarnings("serial")
public class SollaNorError extends Exception {

	public final NetworkResponse networkResponse;

	public SollaNorError() {
		networkResponse = null;
	}

	public SollaNorError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	public SollaNorError(NetworkResponse networkResponse) {
		this.networkResponse = networkResponse;
	}

	public SollaNorError(String exceptionMessage, Throwable throwable) {
		super(exceptionMessage, throwable);
		this.networkResponse = null;
	}

	public SollaNorError(String detailMessage) {
		super(detailMessage);
		this.networkResponse = null;
	}

}
