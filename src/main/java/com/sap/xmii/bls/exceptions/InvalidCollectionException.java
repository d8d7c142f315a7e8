package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when trying to create a collection node without
 * specifying the collection or its alias.
 */
public class InvalidCollectionException extends BlsException
{
    static final long serialVersionUID = 0;

    public InvalidCollectionException(String message)
    {
        super(message);
    }

    public InvalidCollectionException(String message, Exception e)
    {
        // The exception is passed as a message argument, not as the Throwable cause.
        super(message, e);
        // Reuses the given exception's stack trace in place of this one.
        setStackTrace(e.getStackTrace());
    }
}
