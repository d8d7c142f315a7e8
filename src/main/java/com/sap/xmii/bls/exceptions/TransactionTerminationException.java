/*
 * Records who terminated a transaction, why, and whether as an error. getMessage returns the
 * stored message without catalog lookup, while the inherited getLocalizedMessage still formats the
 * resource key.
 */
package com.sap.xmii.bls.exceptions;

/**
 * Exception thrown by the BLS when trying to terminate a transaction.
 */

public class TransactionTerminationException extends BlsException
{
    static final long serialVersionUID = 0;

    private String user;
    
    private String reason;
    
    private String message;

    /**
     * Independent of the inherited error code, which stays FATAL, so isFatal doesn't follow this
     * flag.
     */
    private final boolean isError;

    /**
     * The cause must be non-null: its localized text fills both message and reason, and it is the
     * one argument to the generic key.
     */
    public TransactionTerminationException(Exception cause ,String user, boolean isError)
    {
        super("Unexpected Error.", cause);
        this.message = cause.getLocalizedMessage();
        this.reason = cause.getLocalizedMessage();
        this.user = user;
        this.isError = isError;
    }
    public TransactionTerminationException(String message, String reason, String user, boolean isError)
    {
        super(reason);
        this.message = message;
        this.reason  = reason;
        this.user    = user;
        this.isError = isError;
    }

    public TransactionTerminationException(String reason, String user, boolean isError)
    {
        super(reason);
        this.message = reason;
        this.reason  = reason;
        this.user    = user;
        this.isError = isError;
    }
    
    public String getUser()
    {
        return user;
    }
    
    public String getReason()
    {
        return reason;
    }
    
    @Override
    public String getMessage()
    {
    	return this.message;
    }
    
    public boolean isError()
    {
        return this.isError;
    }
}
