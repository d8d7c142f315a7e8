package com.sap.lhcommon.webservice;

/**
 * A SOAP call that failed: the fault that the service answered with, or a reply that could not be used.
 */
public class SoapException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SoapException(String message)
    {
        super(message);
    }

    public SoapException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
