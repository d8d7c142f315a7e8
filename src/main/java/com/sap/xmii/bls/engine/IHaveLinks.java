package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.List;

/**
 * Identifies a business logic node that contains links ( IControl and IAction )
 */
public interface IHaveLinks
{
	/**
	 * Return a list of expression output links associated with the executable element
	 */
	public List<ILink> getOutputLinks();

	/**
	 * Return a list of input links associated with the executable element
	 */
	public List<ILink> getExpressionLinks();

	/**
	 * Returns true if the link for 'varName' should be executed, i.e. maps a
	 * value from the ILink onto a destination variable.
	 * 
	 * @param varName
	 *            the name of the variable to check for without the context.
	 */
	public boolean shouldExecuteLink(VariableName varName);

	/**
	 * Returns true if an variable named 'varName' exists for this sequence in
	 * the transaction.
	 * 
	 * @param transaction
	 *            the action or control belongs to this transaction
	 * @param varName
	 *            the name of the variable to check for without the context.
	 */
	public boolean hasVariable(ITransactionInstance transaction, VariableName varName);
}
