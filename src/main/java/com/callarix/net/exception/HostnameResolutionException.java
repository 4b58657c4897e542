/*
 * Checked exception that carries only a message; no constructor accepts a cause.
 */
package com.callarix.net.exception;

public class HostnameResolutionException extends Exception
{

    private static final long serialVersionUID = -404444932222206588L;

    public HostnameResolutionException( String message )
    {
        super(message);
    }

}
