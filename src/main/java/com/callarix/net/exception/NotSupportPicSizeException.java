/*
 * An IOException subtype carrying a message, so any handler of IOException also receives it.
 */
package com.callarix.net.exception;

import java.io.IOException;

public class NotSupportPicSizeException extends IOException
{

    private static final long serialVersionUID = 8886061880951595021L;

    public NotSupportPicSizeException( String detailMessage )
    {
        super(detailMessage);
    }

}
