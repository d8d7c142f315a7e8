/*
 * Mutable holder pairing a message severity with its text; the no-argument constructor leaves both
 * null until the setters fill them.
 */
package com.sap.xmii.protocol;

public class UserMessage
{
    private UserMessageSeverity severity;
    private String text;
    
    public UserMessage()
    {
    }
    
    public UserMessage(UserMessageSeverity severity, String text)
    {
        this.severity = severity;
        this.text = text;
    }
    
    public UserMessageSeverity getSeverity()
    {
        return severity;
    }

    public void setSeverity(UserMessageSeverity value)
    {
        this.severity = value;
    }
 
    public String getText()
    {
        return text;
    }

    public void setText(String value)
    {
        this.text = value;
    }
}
