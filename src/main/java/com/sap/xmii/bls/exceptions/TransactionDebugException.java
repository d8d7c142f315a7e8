package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when trying to debug an already running
 * transaction.
 */

public class TransactionDebugException extends BlsException
{
    static final long serialVersionUID = 0;

    public TransactionDebugException(String message)
    {
        super(message);
    }

    public TransactionDebugException(String message, Throwable t)
    {
        // The Throwable becomes a message argument, since no cause-taking constructor is used.
        super(message, t);
        // Shows the passed Throwable's stack in place of this one.
        setStackTrace(t.getStackTrace());
    }
}
