package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when fails to run a transaction.
 */

public class TransactionRunException extends BlsException
{
    static final long serialVersionUID = 0;

    public TransactionRunException(String message)
    {
        super(message);
    }

    public TransactionRunException(String message, Exception e)
    {
        // The exception is stored as a message argument, not as the cause.
        super(message, e);
        // Copies the stack from the given exception.
        setStackTrace(e.getStackTrace());
    }
}
