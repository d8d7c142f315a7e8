/*
 * Wraps one message string; getMessage replaces a null message with an empty string before
 * returning it.
 */
package com.sap.xmii.Illuminator.tools.messages;

public class Message
{
    private String message = null;

    public Message( String msg )
    {
        message = msg;
    }

    public String getMessage()
    {
        if( message == null )
        {
            message = "";
        }
        return message;
    }
}
