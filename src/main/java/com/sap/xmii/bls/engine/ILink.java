package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.Map;

/**
 * A link maps an expression or a value of a source variable onto an action
 * output parameter. The value can be assigned or appended. The target parameter
 * can either be a default or a transaction parameter.
 */
public interface ILink
{

	/**
	 * This method assigns the xml properties of a ILink and then validates them.  This DOES NOT
	 * set the expression variables.
	 * @param destination the target variable to map onto
	 * @param source the source variable
	 * @param operationType The operation of the expression
	 * @param assignmentType The assignment type of the map ( assign or accumulate )
	 * @param isExpression true if is an expression
	 * @throws ExpressionException occurs when there is some problem with the variable or expression
	 */
	public void initialize(String destination, String source, String operationType, LinkType assignmentType, boolean isExpression) throws ExpressionException, InvalidVariableException;

	/**
	 * Gets the assignment type of the expression
	 */
	public LinkType getAssignmentType();

	/**
	 * Gets the operation type of the ILink
	 */
	public LinkOperationType getOperationType();

	/**
	 * Gets the destination variable for this ILink
	 */
	public String getDestination();

	/**
	 * Gets the source variable for this ILink
	 */
	public String getSource();

	/**
	 * Gets xml properties of the expression
	 */
	public Map<String, String> getXmlProperties();

	/**
	 * Evaluate the expression string and try to convert it into a variant
	 * 
	 * @param ownerData
	 *            the node calling the expression function
	 * @param instance
	 *            the transaction
	 * @param systemVars
	 *            system variables which can be utilized by the expression
	 * @return result of the expression execution.
	 * @throws InvalidVariableException
	 *             occurs when an variable does not exist in the action sets or 
	 *             in the system variables 
	 * @throws DataConversionException
	 *             occurs when during evaluation, the resulting
	 *             value does not have a direct or narrowed conversion to the
	 *             VTYPE parameter.
	 */
	public VariantData evaluate(INode ownerData, ITransactionInstance instance, Map<String, VariantData> systemVars)
			throws ExpressionException, DataConversionException, InvalidVariableException;

	/**
	 * Calculate the expression link and store the value in the appropriate the transaction variables
	 * 
	 * @param ownerData the underlying node
	 * @param instance the transaction
	 * @param systemVars system variables which can be utilized by the expression
	 */
	public void calculate(INode ownerData, ITransactionInstance instance, Map<String, VariantData> systemVars)
			throws ExpressionException, DataConversionException, InvalidVariableException;

	/**
	 * Gets the variable for the destination field
	 * @return  Null if the destination does not represent a valid transaction or configuration variable. If one is found, returns a fully qualified variable name. 
	 */
	public VariableName getDestinationVariable();

	/**
	 * Gets the action for this given ILink
	 */
	public String getActionName();

	/**
	 * Creates a deep copy of the ILink
	 */
	public ILink copy();
}
