/*
 * A link editor action that moves the selected rows of the current link table one place up. It
 * passes the selected row indexes to the table model's moveUp, or shows an error when no row is
 * selected.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;

import java.awt.event.ActionEvent;

/**
 * Moves the selected link rows one place up, so they run earlier.
 */
public class MoveUpObjectAction extends LinkAction {
	public MoveUpObjectAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getMoveUpLabel());
	}

	public void actionPerformed(ActionEvent e) {
		int[] selectedRows = linkEditorPanel.getCurrentLinkTable().getSelectedRows();
		if (selectedRows == null || selectedRows.length == 0) {
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
					Workbench.getLocalizer().getError("NO_ITEM_SELECTED"));
			return;
		}
		// All selected rows are passed together, in the ascending order JTable returns them, so
		// the model can move a block of rows in one call.
		linkEditorPanel.getCurrentLinkTable().getLinkTableModel().moveUp(selectedRows);
	}
}
