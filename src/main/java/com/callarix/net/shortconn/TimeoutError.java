/*
 * Timeout variant of SollaNorError whose constructors hand each argument set unchanged to the
 * matching parent constructor.
 */
package com.callarix.net.shortconn;

public class TimeoutError extends SollaNorError {

	public TimeoutError() {
		super();
	}

	public TimeoutError(Throwable cause) {
		super(cause);
	}

	public TimeoutError(NetworkResponse response) {
		super(response);
	}

	public TimeoutError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}

	public TimeoutError(String detailMessage) {
		super(detailMessage);
	}
}
