/*
 * Swing action, labelled with the localized delete text, that removes the selected row from the
 * owning panel's follow-up action table.
 */
package com.sap.xmii.alerts.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.alerts.gui.AlertGeneralPanel;

import java.awt.event.ActionEvent;

/**
 * Deletes a follow-up action row.<br>
 * 
 */
public class DeleteFollowupAction extends AlertAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param panel - Mother dialog panel.
	 */
	public DeleteFollowupAction(AlertGeneralPanel panel) {
		super(panel);
		putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int selectedRowCount = alertPanel.getActionTable().getSelectedRowCount();
		// With no selection nothing happens; with several selected rows, only the first selected
		// one is removed.
		if (selectedRowCount != 0) {
			alertPanel.getActionTableModel().removeRow(alertPanel.getActionTable().getSelectedRow());
		}
	}
}
