package com.sap.xmii.bls.engine.debugging.commands;

/**
 * Interface for debugger commands.
 * Container for:
 * Id of the command
 * Type of the command,
 * Transaction id of command request,
 * Timestamp of request,
 * Execution status,
 * Timestamp of execution,
 * Main payload of command,
 * 1st attribute of command,
 * 2nd attribute of command.
 */
public interface IDebugCommand {
	
	/**
	 * Retrieves the command's id.
	 * 
	 * @return Id of command.
	 */
	public long getId();
	
	
	/**
	 * Retrieves the command's type.
	 * 
	 * @return Command type.
	 */
	public DebugCommandType getType();
	
			
	/**
	 * Retrieves the transaction id of the command's creation.
	 * 
	 * @return Transaction id of command's creation.
	 */
	public long getTransactionId();
	
	
	/**
	 * Retrieves the command's request timestamp.
	 * 
	 * @return Timestamp of command's request.
	 */
	public long getRequestTimestamp();
	
		
	/**
	 * Retrieves the command's execution status.
	 * 
	 * @return Execution status of command's execution.
	 */
	public DebugCommandStatus getStatus();

	
	/**
	 * Retrieves the command's execution timestamp.
	 * 
	 * @return Timestamp of command's execution.
	 */
	public long getExecutionTimestamp();
	
	
	/**
	 * Retrieves the command's main data if available.
	 * 
	 * @return Main data.
	 */
	public String getMainPayload();
	
	
	/**
	 * Retrieves the first attribute if available.
	 * 
	 * @return First attribute.
	 */
	public String getAttribute1();
	
	
	/**
	 * Retrieves the second attribute if available.
	 * 
	 * @return Second attribute.
	 */
	public String getAttribute2();
	
		
}
