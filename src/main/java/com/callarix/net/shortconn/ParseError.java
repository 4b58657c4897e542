package com.callarix.net.shortconn;

/**
 * The reply could not be decoded (header, gzip or body).
 */
@SuppressWarnings("serial")
public class ParseError extends SollaNorError {

	public ParseError(Throwable cause, String exceptionMessage) {
		super(exceptionMessage, cause);
	}
}
