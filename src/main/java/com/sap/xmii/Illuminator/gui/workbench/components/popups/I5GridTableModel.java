/*
 * Table model type with movable rows and the workbench table model contract.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IWorkbenchTableModel;

public interface I5GridTableModel extends IMoveableItemTableModel, IWorkbenchTableModel {
}
