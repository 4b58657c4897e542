/*
 * Checked exception that either wraps an Exception as its cause or is created with nothing at all.
 */
package com.callarix.net.exception;

public class ProtoParseException extends Exception
{

    private static final long serialVersionUID = 4785135841359193441L;

    public ProtoParseException(Exception e)
    {
        super(e);
    }
    
    public ProtoParseException()
    {
        super();
    }

}
