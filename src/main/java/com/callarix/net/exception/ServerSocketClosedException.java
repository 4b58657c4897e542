/*
 * SocketException subtype carrying a message, so any handler of SocketException also catches it.
 */
package com.callarix.net.exception;

import java.net.SocketException;

public class ServerSocketClosedException extends SocketException
{

    private static final long serialVersionUID = -6208848522563216081L;

    public ServerSocketClosedException( String msg )
    {
        super( msg );
    }

}
