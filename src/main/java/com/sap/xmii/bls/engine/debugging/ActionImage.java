package com.sap.xmii.bls.engine.debugging;

import com.sap.xmii.bls.gui.workbench.core.ActionState;

import java.io.Serializable;

/**
 * ActionImage defines the action history record for the data
 * attached to a debug session. ActionImage contains information
 * on action name, timestamp and state of the action.
 *
 */
public class ActionImage implements Serializable
{
	/**
	 * generated serial value
	 */
	private static final long serialVersionUID = 6593724126377793252L;
	private final String name;
	private final long timestamp;
	private final ActionState status;


	/**
	 * The fields are final and set only here, so each record keeps the name, time and state
	 * exactly as they were when the action was captured.
	 */
	public ActionImage(String name, long timestamp, ActionState status)
	{
		this.name = name;
		this.timestamp = timestamp;
		this.status = status;
	}


	public String getName()
	{
		return name;
	}

	public ActionState getStatus()
	{
		return status;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
}
