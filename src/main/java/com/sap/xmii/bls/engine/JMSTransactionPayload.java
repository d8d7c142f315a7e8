package com.sap.xmii.bls.engine;

import com.sap.xmii.Illuminator.security.User;

import java.io.Serializable;

/**
 * Represents a block of data that is transferred to the executing nodes within
 * the transaction.
 */
public class JMSTransactionPayload implements Serializable
{
	private static final long serialVersionUID = 1L;
	private User user = null;
	/**
	 * -1 marks a payload whose transaction id has not been set.
	 */
	private long transactionId = -1;
	private TransactionRuntimeImage instance = null;
	/**
	 * The runtime image and the user are serialized together with the payload, so both must be
	 * serializable.
	 */
	public JMSTransactionPayload(long trxId, TransactionRuntimeImage instance, User user)
	{
		this.instance = instance;
		this.transactionId = trxId;
		this.user = user;
	}
	public long getTransactionId()
	{
		return transactionId;
	}
	public User getUser()
	{
		return user;
	}
	/**
	 * Sets the transactionId
	 *
	 * @param transactionId the transactionId to set
	 */
	public void setTransactionId(long transactionId)
	{
		this.transactionId = transactionId;
	}
	
	/**
	 * Gets the instance
	 *
	 * @return the instance
	 */
	public TransactionRuntimeImage getInstance()
	{
		return instance;
	}
	/**
	 * Sets the instance
	 *
	 * @param instance the instance to set
	 */
	public void setInstance(TransactionRuntimeImage instance)
	{
		this.instance = instance;
	}
}
