package com.sap.xmii.bls.engine.debugging;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;

import java.io.Serializable;

/**
 * Breakpoint to be attached to a specified DBFile with 
 * action name and expression to evaluate for triggering
 * the breakpoint
 *
 */
public class Breakpoint implements Serializable
{
	/**
	 * Generated serial ID value
	 */
	private static final long serialVersionUID = 249194238490872779L;
	private final long id;
	private final String action;
	private final String user;
	private final long fileId;
	private BreakpointType type;
	private String expression;
	/**
	 * This holds the last result for ON_CHANGE. It stays null until the first evaluation, and each
	 * Breakpoint object keeps its own value.
	 */
	private Boolean lastChangeValue;

	/**
	 * "Default" constructor to be used for dummy object allocation
	 */
	public Breakpoint()
	{
		// Both ids are -1 here, and createBreakpoint in DebugSessionManager does not persist a
		// breakpoint whose id is -1. Type and expression stay null, so set a type before calling
		// toString or testActivation.
		id = -1;
		fileId = -1;
		user = "";
		action = "";
		lastChangeValue = null;
	}


	/**
	 * Constructor
	 * @param id
	 * @param fileId
	 * @param user
	 * @param action
	 * @param type
	 * @param expression
	 */
	public Breakpoint(final long id, final long fileId, final String user, final String action, final BreakpointType type, final String expression)
	{
		this.id = id;
		this.fileId = fileId;
		this.user = user;
		this.action = action;
		this.type = type;
		this.expression = expression;
		this.lastChangeValue = null;
	}


	/**
	 * @return the id
	 */
	public long getId()
	{
		return id;
	}


	/**
	 * @return the action
	 */
	public String getAction()
	{
		return action;
	}


	/**
	 * @return the user
	 */
	public String getUser()
	{
		return user;
	}


	/**
	 * @return the file
	 */
	public long getFileId()
	{
		return fileId;
	}


	/**
	 * @return the type
	 */
	public BreakpointType getType()
	{
		return type;
	}


	/**
	 * @param type the type to set
	 */
	public void setType(BreakpointType type)
	{
		this.type = type;
	}


	/**
	 * @return the expression
	 */
	public String getExpression()
	{
		return expression;
	}


	/**
	 * @param expression the expression to set
	 */
	public void setExpression(String expression)
	{
		this.expression = expression;
	}


	@Override
	public String toString()
	{
		return "Breakpoint [id: " + id + ", file:" + fileId + ", user:" + user + ", action:" + action + ", type:"
				+ type.toString() + ", expr:" + expression + "]";
	}


	/**
	 * Determines whether breakpoint be activated with specified ActionObjects 
	 * definitions
	 * @param variables
	 * @return true if break should occur
	 * @throws ExpressionException 
	 * @throws DataConversionException 
	 */
	public boolean testActivation(ActionObjects variables) throws ExpressionException, DataConversionException
	{
		// The expression is parsed again on every call. ON_CHANGE always breaks on its first
		// evaluation and after that only when the result flips. For example, results true, true,
		// false give break, no break, break.
		boolean doBreak = false;
		// Switching on a null type throws NullPointerException.
		switch (type)
		{
			case ALWAYS:
				doBreak = true;
				break;
			case ON_TRUE:
			{
				Expression expr = ExpressionLoader.load(expression);
				if (expr.evaluate(variables).booleanValue() == true)
				{
					doBreak = true;
				}
				break;
			}
			case ON_CHANGE:
			{
				Expression expr = ExpressionLoader.load(expression);
				boolean value = expr.evaluate(variables).booleanValue();
				if (lastChangeValue == null)
				{
					doBreak = true;
					lastChangeValue = new Boolean(value);
					break;
				}
				doBreak = value != lastChangeValue.booleanValue();
				lastChangeValue = value;
				break;
			}

			// DISABLED, UNKNOWN and any other type never break.
			case DISABLED:
			default:
				break;

		}
		return doBreak;
	}
}
