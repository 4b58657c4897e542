/*
 * Checked exception that is created with no message and no cause.
 */
package com.callarix.net.exception;

public class DisconnectException extends Exception
{

    private static final long serialVersionUID = 2727637862254215983L;

}
