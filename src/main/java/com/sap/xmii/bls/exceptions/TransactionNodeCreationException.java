package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when fails to create a node.
 */

public class TransactionNodeCreationException extends BlsException
{
    static final long serialVersionUID = 0;

    public TransactionNodeCreationException(String message)
    {
        super(message);
    }

    public TransactionNodeCreationException(String message, Exception e)
    {
        // The exception binds to the single-argument overload and becomes a format argument.
        super(message, e);
        // Copies the stack trace of the given exception.
        setStackTrace(e.getStackTrace());
    }
}
