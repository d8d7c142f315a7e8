/*
 * Checked exception for a failed callback, holding a message and optionally the underlying cause,
 * whose message callback reports.
 */
package com.sap.xmii.bls.executables.actions.ejb;

public class EJBCallbackException extends Exception
{
    public static final long serialVersionUID = 1L;
    
    public EJBCallbackException(String msg)
    {
        super(msg);
    }
    
    public EJBCallbackException(String msg, Exception cause)
    {
        super(msg, cause);
    }
}
