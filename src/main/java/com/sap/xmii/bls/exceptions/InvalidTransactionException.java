package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when a transaction document cannot be turned into a runnable
 * transaction.
 */
public class InvalidTransactionException extends BlsException
{
    static final long serialVersionUID = 0;

    public InvalidTransactionException(String message)
    {
        super(message);
    }

    public InvalidTransactionException(String message, Throwable cause)
    {
        super(message);
        initCause(cause);
    }
}
