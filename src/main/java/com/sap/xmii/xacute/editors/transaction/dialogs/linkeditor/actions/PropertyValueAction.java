package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.event.ActionEvent;

/**
 * Inserts the reference of the node selected in the source tree at the cursor of the expression
 * editor, so the expression reads the value of that property.
 */
public class PropertyValueAction extends LinkAction {
	public PropertyValueAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getPropertyValueLabel());
	}

	public void actionPerformed(ActionEvent e) {
		try {
			String link = BrowserUtilities.getDynamicLinkForSelectedTreeNode(linkEditorPanel.getCurrentSourceTree());
			if (link != null) {
				linkEditorPanel.insertTextInExpressionEditor(link);
			}
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel, ex);
		}
	}
}
