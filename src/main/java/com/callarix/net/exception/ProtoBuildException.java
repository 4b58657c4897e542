/*
 * Checked exception whose only constructor wraps another Exception as its cause.
 */
package com.callarix.net.exception;

public class ProtoBuildException extends Exception
{

    private static final long serialVersionUID = 1082609087889636980L;

    public ProtoBuildException(Exception e)
    {
        super(e);
    }
    
}
