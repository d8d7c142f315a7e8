/*
 * Opens the link editor's help page through the workbench help service each time the action runs.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;

import java.awt.event.ActionEvent;

public class HelpAction extends LinkAction {
	public HelpAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getHelpLabel());
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent ex) {
		// The topic key is fixed, so the same page opens whatever the panel currently shows.
		HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), "wb_xmii_appl_workbench_link_editor");
	}
}
