package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS for an invalid node type.
 */

public class InvalidNodeTypeException extends BlsException
{
    static final long serialVersionUID = 0;

    public InvalidNodeTypeException(String message)
    {
        super(message);
    }

    public InvalidNodeTypeException(String message, Exception e)
    {
        // The exception becomes a message argument; the cause is not set.
        super(message, e);
        // The trace shown is the one from the passed exception.
        setStackTrace(e.getStackTrace());
    }
}
