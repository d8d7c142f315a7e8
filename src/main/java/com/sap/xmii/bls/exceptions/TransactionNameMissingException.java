/*
 * Checked exception with a fixed English message, outside the BlsException localization hierarchy.
 */
package com.sap.xmii.bls.exceptions;

public class TransactionNameMissingException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TransactionNameMissingException()
    {
        super("Transaction name does not exist.");
    }

}
