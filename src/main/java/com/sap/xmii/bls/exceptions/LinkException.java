package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown when Links are filled with incompatible types.
 */
public class LinkException extends BlsException
{
    static final long serialVersionUID = 0;

    public LinkException(String message)
    {
        super(message);
    }

    public LinkException(String message, Exception e)
    {
        // The exception binds to BlsException(String, Object) as a message argument.
        super(message, e);
        // Copies the stack trace of the given exception.
        setStackTrace(e.getStackTrace());
    }
}
