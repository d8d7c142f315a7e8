/*
 * Callback for changes to a transaction's size, content or selection.
 */
package com.sap.xmii.xacute.editors.transaction;

import java.awt.Rectangle;

public interface ITransactionChanged
{

	public abstract void TransactionSizeChanged(Rectangle r);

	public abstract void TransactionContentChanged();
	
	public abstract void TransactionSelectionChanged();
}
