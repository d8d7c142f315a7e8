/*
 * Opens an XPath selection dialog for the current source document and the element chosen earlier.
 * On OK, it puts the selected property into the source path field, which AddSourceAction reads.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.valuemapping.editors.SourceXPathSelectionDialog;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Value Mapping View --> Browse XPath Action
 */
public class BrowseXPathAction extends ValueMappingAction {

	public BrowseXPathAction(ValueMappingPanel panel) {
		super(panel);
		putValue(Action.NAME, Workbench.getLocalizer().getLabel(
				"XBUT_BROWSE_XPATH"));
	}

	public void actionPerformed(ActionEvent e) {
		SourceXPathSelectionDialog dialog = new SourceXPathSelectionDialog(
				WorkbenchFrame.getInstance(), valueMappingPanel
						.getSourceDocument().getText(), valueMappingPanel
						.getSelectedElement());
		dialog.show();
		// Cancelling the dialog leaves the existing path text untouched.
		if (dialog.wasOKPressed()) {
			valueMappingPanel.getSourcePath().setText(
					dialog.getSelectedProperty());
		}
	}

}
