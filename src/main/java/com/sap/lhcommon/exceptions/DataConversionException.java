package com.sap.lhcommon.exceptions;

/**
 * Thrown when a value cannot be converted to the type that was asked for, for example when the
 * text "abc" is read as an integer or a date.
 */
public class DataConversionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DataConversionException(String message)
    {
        super(message);
    }

    public DataConversionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataConversionException(Throwable cause)
    {
        super(cause);
    }
}
