package com.sap.xmii.bls.engine;

import java.util.List;

/**
 * A node that contains actions and child sequences
 */
public interface ISequence extends INode
{
	/**
	 * @return a list of the actions directly contained within a sequence
	 */
	public List<IAction> getSymbiontNodes();

	/**
	 * @return a list of the controller and node sequences contained within a sequence
	 */
	public List<ISequence> getChildNodes();
}
