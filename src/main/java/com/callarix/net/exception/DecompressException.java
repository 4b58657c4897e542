/*
 * Checked exception with the four usual Exception constructors, so callers can attach a message, a
 * cause, both or neither.
 */
package com.callarix.net.exception;

public class DecompressException extends Exception 
{

	public DecompressException() 
	{
		super();
	}

	public DecompressException(String detailMessage) 
	{
		super(detailMessage);
	}

	public DecompressException(Throwable throwable) 
	{
		super(throwable);
	}

	public DecompressException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}

}
