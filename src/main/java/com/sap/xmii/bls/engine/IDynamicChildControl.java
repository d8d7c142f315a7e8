package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.sdk.ITransactionInstance;

/**
 * Defines an interface for controls that need to be able to change their
 * children on the fly.
 */
public interface IDynamicChildControl extends IControl
{
	/**
	 * Fills the transaction with information about all of the children.
	 * 
	 * @param transaction
	 *            the transaction to work with
	 */
	public void offsetChildren(ITransactionInstance transaction);
}
