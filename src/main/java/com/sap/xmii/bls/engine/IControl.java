package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;

import java.util.List;
import java.util.Map;

/**
 * A control node (or control action) is an entity in the traversal of a business
 * logic structure that influences the traversal path. The execution model calls
 * the execution of the nodes in a sequence of nodes and other sub-structures by
 * recursive calls. Every node in this structure must be able to gain the object
 * instance of a control node that is responsible for the execution of a node to
 * know which sub-tree was to be loaded. Control nodes are mainly typical
 * iterative or branching commands such as a ForEach, WhileLoop or ParallelSplit.
 */
public interface IControl extends ISequence, IHaveLinks
{
	/**
	 * Returns all parameters with default values of this control node instance.
	 * 
	 * @return default parameter (name -&gt; value).
	 */
	public Map<VariableName, VariantData> getParameters();

	/**
	 * Gets the name of the action (control) if it exists...else an empty string
	 * if the control was from a sequence object
	 * 
	 * @return the name of the action (control) if it exists...else an empty
	 *         string if the control was from a sequence object
	 */
	public String getActionName();

	/**
	 * Initializes the configuration and execution specific parameters.
	 * 
	 * @param name
	 *            the name of the control
	 * @param description
	 *            the description for the control
	 * @param parameters
	 *            all defined default transaction parameter/values
	 * @param sequenceOutputLinks
	 *            all links going out of the sequence node
	 * @param sequenceExpressionLinks
	 *            all links going into the sequence node
	 * @param childNodes
	 *            all control-actions contained in this sequence
	 * @param layout
	 *            the node UI layout information
	 * @param defaultLayout
	 *            the default node UI layout information
	 */
	public void initialize(String name, String description, Map<VariableName, VariantData> parameters, List<ILink> sequenceOutputLinks,
			List<ILink> sequenceExpressionLinks, List<ISequence> childNodes, LayoutItem layout, LayoutItem defaultLayout);

	/**
	 * Dynamic child sequences that do not have any associated branches yet
	 * will have a conditional expression link to set. This expression contains
	 * the conditional statement informing the execution engine which sequence
	 * to run.
	 * 
	 * @param runner
	 *            the executing process
	 * @param transaction
	 *            the action or control belongs to this transaction
	 */
	public void executeBranches(INodeRunner runner, ITransactionInstance transaction) throws Exception;

	/**
	 * Return initial value of a variable
	 */
	public VariantData getDefault(String name);

	/**
	 * Calls setConfiguration and initializes expression registered inputs from config.
	 * 
	 * @param config
	 * @throws Exception
	 */
	public void initializeConfiguration(IActionConfiguration config) throws Exception;
}
