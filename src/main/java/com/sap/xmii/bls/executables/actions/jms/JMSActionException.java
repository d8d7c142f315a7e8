/*
 * Checked exception for failed JMS operations; the actions in JmsActions catch it, log its message
 * and any cause's message, then return false.
 */
package com.sap.xmii.bls.executables.actions.jms;

public class JMSActionException extends Exception 
{
    private static final long serialVersionUID = 1L;

    public JMSActionException()
    {
        super();
    }

    public JMSActionException(String message)
    {
        super(message);
    }

    public JMSActionException(Throwable cause)
    {
        super(cause);
    }

    public JMSActionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
