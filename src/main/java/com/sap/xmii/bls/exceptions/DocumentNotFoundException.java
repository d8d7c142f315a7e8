package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when a document is not found.
 */

public class DocumentNotFoundException extends BlsException
{
    static final long serialVersionUID = 0;

    public DocumentNotFoundException(String message)
    {
        super(message);
    }

    public DocumentNotFoundException(String message, Exception e)
    {
        // The exception binds to the single-argument constructor, so it becomes a message
        // argument, not the cause.
        super(message, e);
        // Copies the stack of the passed exception, because no cause is recorded.
        setStackTrace(e.getStackTrace());
    }
}
