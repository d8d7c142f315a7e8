package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.Map;

/**
 * Common methods amongst all business logic node types ( ISequence, IAction, IControl )
 */
public interface IExecutable extends INode, IHaveLinks
{
	/**
	 * Contains the logic for executing a component of the business logic structure.
	 * 
	 * @param runner
	 *            the executing process
	 * @param transaction
	 *            the action or control belongs to this transaction
	 * @return indicates whether the execution is successful and should
	 *         continue. On false the control-set should not continue with the
	 *         next batch.
	 * @throws Exception
	 */
	public boolean doExecute(INodeRunner runner, ITransactionInstance transaction) throws Exception;

	/**
	 * Returns the value type of a given (global) variable in a particular business logic node scope.
	 * 
	 * @param transaction
	 *            the action or control belongs to this transaction
	 * @param fullName
	 *            the qualified variable name (either contextual "{" or global.
	 *            Whether contextual of global can depend on the selected
	 *            context.
	 * @return value type of the variable.
	 */
	public VariantDataTypes getVariableType(ITransactionInstance transaction, VariableName fullName);

	/**
	 * Prepares entity specific parameters for proceeding with execution.
	 * 
	 * @param transaction
	 *            the action or control belongs to this transaction
	 * @throws Exception
	 */
	public void createDynamicValues(ITransactionInstance transaction) throws Exception;

	/**
	 * Initializes configuration and execution specific parameters for all business logic node types.
	 * 
	 * @param transaction
	 *            the action or control belongs to this transaction
	 * @param parameters
	 *            a map containing the parameters to initialize
	 */
	public void initialize(ITransactionInstance transaction, Map<VariableName,VariantData> parameters);

	/**
	 * Optional method depending if this executable type requires it. This method can set additional values in the
	 * transaction runtime instance to execute.
	 * 
	 */
	public Map<VariableName, VariantData> getInitializationParameters();
}
