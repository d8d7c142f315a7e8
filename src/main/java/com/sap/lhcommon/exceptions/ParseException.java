package com.sap.lhcommon.exceptions;

/**
 * Thrown when a text cannot be parsed into the structure that was expected.
 */
public class ParseException extends ExpressionException
{
    private static final long serialVersionUID = 1L;

    public ParseException(String message)
    {
        super(message);
    }

    public ParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
