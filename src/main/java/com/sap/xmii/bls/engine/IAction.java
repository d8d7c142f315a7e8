package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;

import java.util.List;
import java.util.Map;

/**
 * The action contains business logic and sends commands to systems, creates new
 * calculations, makes queries and other operations. These commands can have
 * changed during the execution of a Sequence, Control or business logic
 * structure. Therefore, every action must be able to accept these properties
 * and store variable arguments. Each action can also override of the sub-tree
 * in the traversal diagram and thus influence the execution of the business
 * logic. Over this effect, IActions of a control-action can specify which nodes
 * should be executed and how often.
 */
public interface IAction extends INode, IHaveLinks
{
	/**
	 * Returns a transaction default parameter variables of this action instance.
	 * 
	 * @return default parameter (name -&gt; value).
	 */
	public Map<VariableName, VariantData> getParameters();

    /**
     * Returns true if this action is a custom action. <code>false</code>
     * indicates that the action is a stock action
     * 
     * @return true if this action is a custom action. False if a stock action or
     *         launching a different execution method that is part of the engine
     */
    public boolean isCustom();

	/**
	 * Initializes action attributes and default parameters.
	 * 
	 * @param name
	 *            the name of the IAction
	 * @param description
	 *            the description of the action
	 * @param parameters
	 *            all defined default transaction parameter/values
	 * @param inputLinks
	 *            the first list of links of the action node
	 * @param outputLinks
	 *            the second list of links of the action node
	 * @param layout
	 *            the node UI placement layout information
	 */
    public void initialize(String name, String description, Map<VariableName,VariantData> parameters, List<ILink> inputLinks, List<ILink> outputLinks, LayoutItem layout);
}
