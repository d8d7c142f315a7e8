/*
 * Returns the ActionRetention to apply to an action within a given transaction instance.
 */
package com.sap.xmii.bls.sdk;

import com.sap.xmii.bls.engine.IAction;

public interface IActionRetentionCustomizer {

	public ActionRetention getRetention(IAction action, ITransactionInstance trx);
}
