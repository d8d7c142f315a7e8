/*
 * Reads the selected row, the target token, the expression and the link type from the editor
 * panel. After checking them, it clears the expression dirty flag and passes all four to the table
 * model's updateRow.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.event.ActionEvent;

/**
 * Replaces the link of the selected row by the target, expression and link type now in the
 * editor, with the same checks as adding a link.
 */
public class UpdateObjectAction extends LinkAction {
	public UpdateObjectAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getUpdateLabel());
	}

	public void actionPerformed(ActionEvent e) {
		int selectedRow = linkEditorPanel.getCurrentLinkTable().getSelectedRow();
		// Exactly one row must be selected, because getSelectedRow alone would quietly return only
		// the first of several selected rows.
		if (selectedRow < 0 || linkEditorPanel.getCurrentLinkTable().getSelectedRowCount() != 1) {
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
					Workbench.getLocalizer().getError("NO_ITEM_SELECTED"),
					Workbench.getLocalizer().getError("UPDATE_LINK_ERROR"));
			return;
		}
		TokenizedReference targetToken = linkEditorPanel.getTargetToken();
		String sExpression = linkEditorPanel.getExpression();
		int selectedLinkType = linkEditorPanel.getLinkType();

		// a remove link (4) needs no expression
		if (selectedLinkType == 4) {
			// The placeholder is stored as the expression, and the target checks below are skipped
			// for this type, so a remove link is accepted even with an empty target.
			sExpression = "<<REMOVE>>";
		} else {
			if (sExpression.length() == 0) {
				WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
						Workbench.getLocalizer().getError("NO_EXPRESSION_DEFINED"),
						Workbench.getLocalizer().getError("UPDATE_LINK_ERROR"));
				return;
			}
			// The target must name both an object and a property; either one empty is refused.
			if (targetToken.Object.length() == 0 || targetToken.ObjectProperty.length() == 0) {
				WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
						Workbench.getLocalizer().getError("TARGET_TOKEN_UNDEFINED"),
						Workbench.getLocalizer().getError("UPDATE_LINK_ERROR"));
				return;
			}
		}
		// The dirty flag is cleared only once every check has passed, so a refused update leaves
		// the editor still marked as changed.
		linkEditorPanel.setExpressionDirty(false);
		linkEditorPanel.getCurrentLinkTable().getLinkTableModel().updateRow(selectedRow, targetToken, sExpression,
				selectedLinkType);
	}
}
