package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.bls.exceptions.TransactionInRuntimeException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.util.LayoutItem;

import java.io.Serializable;

/**
 * Represents different processes inside the executive environment.
 */
public interface INode extends Named, Serializable
{
	/**
	 * Signals the specified action succeeded
	 */
	public static final String ACTION_SUCCEEDED_FLAG_NAME = "Success";

    /**
     * Stores if all input links succeeded
     */
    public static final String INPUT_LINKS_SUCCEEDED_FLAG_NAME = "InputLinksSuccess";

    /**
     * Stores if all output links succeeded
     */
    public static final String OUTPUT_LINKS_SUCCEEDED_FLAG_NAME = "OutputLinksSuccess";

	/**
	 * Stores the captured exception message
	 */
	public static final String EXCEPTION_MESSAGE_NAME = "ExceptionMessage";

	/**
	 * Path to the default action icon
	 */
	public static final String DEFAULT_ICON = "/com/sap/xmii/xacute/actions/resources/icons/DefaultAction.png";

	/**
	 * Contains the logic for executing a component of the business logic structure.
	 * 
	 * @param childRunner
	 *            the executing process
	 * @param transaction
	 *            the action or control belongs to this transaction
	 * @return indicates whether the execution is successful and should continue. On false the control-set should not continue with the next batch.
	 * @throws Exception
	 */
	public boolean execute(INodeRunner childRunner, ITransactionInstance transaction) throws Exception;

	/**
	 * Returns a human readable description of the node.
	 * 
	 * @return the description of the node.
	 */
	public String getDescription();

	/**
	 * Returns the type of executable for this node
	 * 
	 * @return the type of the executable
	 */
	public ExecutableType getType();

	/**
	 * Returns a human readable type name of the node.
	 * 
	 * @return the type of the node.
	 */
	public String getTypeName();

	/**
	 * Returns the UI location of the node.
	 * 
	 * @return the UI location information.
	 */
	public LayoutItem getLayout() throws TransactionInRuntimeException;

	/**
	 * Returns the path to the icon for the IAction
	 * 
	 * @return the path to the icon
	 */
	public String getIconPath();
}
