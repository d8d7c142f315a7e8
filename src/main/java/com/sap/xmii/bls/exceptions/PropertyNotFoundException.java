package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when a property with the given name is not found.
 */

public class PropertyNotFoundException extends BlsException
{
    static final long serialVersionUID = 0;

    public PropertyNotFoundException(String message)
    {
        super(message);
    }

    public PropertyNotFoundException(String message, Exception e)
    {
        super(message, e);
        setStackTrace(e.getStackTrace());
    }
}
