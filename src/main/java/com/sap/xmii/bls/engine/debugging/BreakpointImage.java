package com.sap.xmii.bls.engine.debugging;

import java.io.Serializable;

/**
 * Image of a breakpoint saved to the database
 *
 */
public class BreakpointImage implements Serializable
{
	/**
	 * Generated serial id value
	 */
	private static final long serialVersionUID = -915975897955568094L;
	private final String action;
	private final BreakpointType type;
	private final String expression;
	private final long startTime;
	private final long endTime;
	private final boolean abandoned;


	/**
	 * Constructor
	 * @param activatedPoint
	 * @param startTime
	 * @param endTime
	 * @param abandoned
	 */
	public BreakpointImage(final Breakpoint activatedPoint, final long startTime, final long endTime,
			final boolean abandoned)
	{
		// Action, type and expression are copied when the image is built, so a later setType or
		// setExpression on the breakpoint does not change it. Id, file and user are not kept.
		// Start and end times are stored as given, and nothing checks that end follows start.
		this.action = activatedPoint.getAction();
		this.type = activatedPoint.getType();
		this.expression = activatedPoint.getExpression();
		this.startTime = startTime;
		this.endTime = endTime;
		this.abandoned = abandoned;
	}


	/**
	 * @return the action
	 */
	public String getAction()
	{
		return action;
	}


	/**
	 * @return the type
	 */
	public BreakpointType getType()
	{
		return type;
	}


	/**
	 * @return the expression
	 */
	public String getExpression()
	{
		return expression;
	}


	/**
	 * @return the startTime
	 */
	public long getStartTime()
	{
		return startTime;
	}


	/**
	 * @return the endTime
	 */
	public long getEndTime()
	{
		return endTime;
	}


	/**
	 * @return the abandoned
	 */
	public boolean getAbandoned()
	{
		return abandoned;
	}
}
