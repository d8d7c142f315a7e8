/*
 * Signals a failed transaction save; the wrapped exception becomes a message argument and lends
 * this exception its stack trace.
 */
package com.sap.xmii.bls.exceptions;

public class TransactionSaveException extends BlsException
{
    static final long serialVersionUID = 0;

    public TransactionSaveException(String message)
    {
        super(message);
    }

    public TransactionSaveException(String message, Exception e)
    {
        super(message, e);
        setStackTrace(e.getStackTrace());
    }
}
