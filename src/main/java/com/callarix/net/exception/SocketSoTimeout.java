/*
 * SocketException subtype, built with or without a message, so any SocketException handler also
 * catches it.
 */
package com.callarix.net.exception;

import java.net.SocketException;

public class SocketSoTimeout extends SocketException
{

    private static final long serialVersionUID = 8888274175776727969L;

    public SocketSoTimeout()
    {
        super();
    }

    public SocketSoTimeout( String arg0 )
    {
        super(arg0);
    }
    
}
