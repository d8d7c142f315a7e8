/*
 * Carries a debug command aimed at one running transaction, identified by its numeric id, together
 * with the requesting user name and string parameters. All fields are final and set only in the
 * constructor.
 */
package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;

import java.io.Serializable;
import java.util.Map;

public class TransactionControl implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long transactionId;
	
	private final IDebugCommand command;
	
	private final String userName;
	
	/**
	 * The map is kept as passed in, so later changes by the caller show through getParameters.
	 */
	private final Map<String,String> parameters;
	
	public TransactionControl(
			long transactionId,
			IDebugCommand command,
			String userName,
			Map<String,String> parameters
	) {
		this.transactionId = transactionId;
		this.command = command;
		this.userName = userName;
		this.parameters = parameters;
	}

	/**
	 * @return the transactionId
	 */
	public long getTransactionId() {
		return transactionId;
	}

	/**
	 * @return the command
	 */
	public IDebugCommand getCommand() {
		return command;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the parameters
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
