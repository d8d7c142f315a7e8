package com.sap.lhcommon.exceptions;

/**
 * Thrown when an expression cannot be parsed or evaluated. It is the base of the more specific
 * evaluation and parse errors.
 */
public class ExpressionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExpressionException(String message)
    {
        super(message);
    }

    public ExpressionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
