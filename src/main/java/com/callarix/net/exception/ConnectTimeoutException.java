/*
 * A TimeoutException subtype carrying only a message, so any catch of TimeoutException also
 * catches it.
 */
package com.callarix.net.exception;

import java.util.concurrent.TimeoutException;

public class ConnectTimeoutException extends TimeoutException
{

    private static final long serialVersionUID = 6537563369185579305L;

    public ConnectTimeoutException( String msg )
    {
        super( msg );
    }

}
