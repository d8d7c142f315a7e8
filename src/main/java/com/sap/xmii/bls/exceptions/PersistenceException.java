package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when the state of a transaction instance cannot be written to or
 * removed from the transaction log.
 */
public class PersistenceException extends BlsException
{
    static final long serialVersionUID = 0;

    public PersistenceException(String message)
    {
        super(message);
    }

    public PersistenceException(String message, Throwable cause)
    {
        super(message);
        initCause(cause);
    }
}
