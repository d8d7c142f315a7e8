/*
 * Callback contract notified with the transaction and step when the selected object changes.
 */
package com.sap.xmii.xacute.editors.transaction.utils;

import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

public interface ISelectedObjectListener {
	public void fireSelectedObjectChanged(Transaction transaction, Step step);
}
