package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when trying to run a transaction which is already
 * in runtime.
 */

public class TransactionInRuntimeException extends BlsException
{
    static final long serialVersionUID = 0;

    public TransactionInRuntimeException(String message)
    {
        super(message);
    }

    public TransactionInRuntimeException(String message, Exception e)
    {
        // Passes the exception as a message argument, not as the cause.
        super(message, e);
        // Takes over the given exception's stack trace for reporting.
        setStackTrace(e.getStackTrace());
    }
}
