package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when a parameter is given a value it cannot take.
 */
public class InvalidParameterException extends BlsException
{
    static final long serialVersionUID = 0;

    public InvalidParameterException(String message)
    {
        super(message);
    }
}
