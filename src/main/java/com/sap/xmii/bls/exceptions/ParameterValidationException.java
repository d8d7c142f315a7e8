/*
 * Signals a failed parameter check, passing the wrapped exception as the message's sole format
 * argument.
 */
package com.sap.xmii.bls.exceptions;

/**
 * Exception specialization for parameter validation.
 **/
public class ParameterValidationException extends BlsException
{
    private static final long serialVersionUID = 1L;

    public ParameterValidationException(String key, Exception ex)
    {
        super(key, ex);
    }
}
