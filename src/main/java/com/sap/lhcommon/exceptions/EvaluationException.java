package com.sap.lhcommon.exceptions;

/**
 * Thrown while an expression is evaluated, for example when a variable it names cannot be found.
 */
public class EvaluationException extends ExpressionException
{
    private static final long serialVersionUID = 1L;

    public EvaluationException(String message)
    {
        super(message);
    }

    public EvaluationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
