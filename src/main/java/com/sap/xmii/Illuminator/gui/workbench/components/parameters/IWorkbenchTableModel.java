/*
 * Contract for table models that delete several rows in one call.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

public interface IWorkbenchTableModel {
	public void deleteRows(int index[]);
}
