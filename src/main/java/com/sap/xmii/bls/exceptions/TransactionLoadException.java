package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when a transaction could not be loaded.
 */
public class TransactionLoadException extends BlsException
{
    static final long serialVersionUID = 0;

    public TransactionLoadException(String message)
    {
        super(message);
    }

    public TransactionLoadException(String message, Exception e)
    {
        // The exception is a message argument here, so the cause chain is not set.
        super(message, e);
        setStackTrace(e.getStackTrace());
    }
    
    /**
     * Lets a caller give a resource key with one placeholder value.
     */
    public TransactionLoadException(String key, Object arg1)
    {
    	super(key, arg1);
    }
}
