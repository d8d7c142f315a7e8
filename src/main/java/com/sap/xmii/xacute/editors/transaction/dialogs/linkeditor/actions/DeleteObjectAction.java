/*
 * Deletes the selected rows of a link editor's current link table, but only after it checks that
 * the table has rows and that some are selected, and after the user confirms; only then are the
 * selected row indices passed to the table model's deleteRows.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeleteObjectAction extends LinkAction {
	/**
	 * The panel passed to super becomes the inherited linkEditorPanel that actionPerformed reads
	 * each time it runs.
	 */
	public DeleteObjectAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getDeleteLabel());
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Check whether there are links to delete
		int rowCount = linkEditorPanel.getCurrentLinkTable().getRowCount();

		// An empty table reports an error and returns before the selection is read.
		if (rowCount == 0) {
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
					Workbench.getLocalizer().getError("NO_LINK_DEFINED"),
					Workbench.getLocalizer().getError("DELETE_LINK_ERROR"));
			return;
		}

		// Check that is at least one row selected for deletion
		int[] selectedRows = linkEditorPanel.getCurrentLinkTable().getSelectedRows();

		// With rows present but none selected, the user sees an error and nothing is deleted.
		if ((selectedRows != null) && (selectedRows.length == 0)) {
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
					Workbench.getLocalizer().getError("NO_ITEM_SELECTED"),
					Workbench.getLocalizer().getError("DELETE_LINK_ERROR"));
			return;
		}

		// Ask for confirmation before deletion
		if (WorkbenchOptionPane.showConfirmDialog(linkEditorPanel,
				Workbench.getLocalizer().getMessage("DELETE_LINK_CONFIRMATION"),
				Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW")) == JOptionPane.YES_OPTION) {
			// perform delete
			linkEditorPanel.getCurrentLinkTable().getLinkTableModel().deleteRows(selectedRows);
		}
	}
}
