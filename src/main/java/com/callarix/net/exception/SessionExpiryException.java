/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.callarix.net.exception;

public class SessionExpiryException extends Exception
{

    private static final long serialVersionUID = -4462908903411408481L;

}
