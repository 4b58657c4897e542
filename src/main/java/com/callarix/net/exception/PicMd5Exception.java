/*
 * Checked exception with every Exception constructor form: none, a message, a cause, or a message
 * with a cause, each passed straight to Exception.
 */
package com.callarix.net.exception;

public class PicMd5Exception extends Exception
{

    public PicMd5Exception() 
    {
        super();
    }

    public PicMd5Exception(String detailMessage) 
    {
        super(detailMessage);
    }

    public PicMd5Exception(Throwable throwable) 
    {
        super(throwable);
    }

    public PicMd5Exception(String detailMessage, Throwable throwable) 
    {
        super(detailMessage, throwable);
    }

}
