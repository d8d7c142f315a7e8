/*
 * Opens a source-location selection dialog seeded with the current document text. On OK, it writes
 * the chosen full path back into the source document field and records the selected element name
 * on the panel, where BrowseXPathAction later reads it.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.valuemapping.editors.SourceLocationSelectionDialog;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Value Mapping view --> Browse Document Action
 */
public class BrowseDocumentAction extends ValueMappingAction {

	public BrowseDocumentAction(ValueMappingPanel panel) {
		super(panel);
		putValue(Action.NAME, Workbench.getLocalizer().getLabel(
				"XBUT_BROWSE_DOCUMENT"));
	}

	public void actionPerformed(ActionEvent e) {
		String initialSelection = valueMappingPanel.getSourceDocument().getText();
		String sClass = null;
		// The dialog's class argument comes from the class of the current document path, and falls
		// back to ReferenceDocument when the field is empty or null.
		if (!StringUtil.isNullOrEmpty(initialSelection)) {
			sClass = com.sap.xmii.common.FileConstants
					.getClass(initialSelection);
		}else{
			sClass = "ReferenceDocument";
		}
		SourceLocationSelectionDialog dialog = new SourceLocationSelectionDialog(
				initialSelection, sClass , false);
		dialog.show();
		if (dialog.wasOKPressed()) {
			valueMappingPanel.getSourceDocument().setText(dialog.getSelectedFullPath());
			valueMappingPanel.setSelectedElement(dialog.getSelectedElementName());
		}
	}

}
