/*
 * Swing action, labelled with the localized delete text, that removes the selected row from the
 * owning panel's container property table.
 */
package com.sap.xmii.alerts.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.alerts.gui.AlertGeneralPanel;

import java.awt.event.ActionEvent;

/**
 * Deletes a container property row.<br>
 * 
 */
public class DeleteContainerPropertyAction extends AlertAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param panel - Mother dialog panel.
	 */
	public DeleteContainerPropertyAction(AlertGeneralPanel panel) {
		super(panel);
		putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int selectedRowCount = alertPanel.getContainerTable().getSelectedRowCount();
		// With no selection nothing happens; with several selected rows, only the first one
		// reported by getSelectedRow is removed.
		if (selectedRowCount != 0) {
			alertPanel.getContainerTableModel().removeRow(alertPanel.getContainerTable().getSelectedRow());
		}
	}
}
