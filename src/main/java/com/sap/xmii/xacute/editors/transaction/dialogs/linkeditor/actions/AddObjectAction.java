package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.event.ActionEvent;

/**
 * The AddObject button action is performed when the add object button is pressed.
 */
public class AddObjectAction extends LinkAction {
	/**
	 * @param linkEditorPanel
	 */
	public AddObjectAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getAddLabel());
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The link reference contained in the Link selector tree
		TokenizedReference targetToken = linkEditorPanel.getTargetToken();
		// The expression built in the expression editor
		String sExpression = linkEditorPanel.getExpression();
		// The link type chosen in the type dropdown
		int selectedLinkType = linkEditorPanel.getLinkType();

		// When the link type is 'Remove' (4), no expression is required for
		// the link to be created
		if (selectedLinkType == 4) {
			// if remove is requested disregard the expression
			sExpression = "<<REMOVE>>";
		} else {
			// Non-remove links need an expression; a null expression would throw here, not show
			// the dialog.
			if (sExpression.length() == 0) {
				WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
						Workbench.getLocalizer().getError("NO_EXPRESSION_DEFINED"),
						Workbench.getLocalizer().getError("ADD_LINK_ERROR"));
				return;
			}

			// A null target passes this check; only a target with an empty object or property is
			// rejected.
			if ((targetToken != null) && (targetToken.Object.length() == 0 || targetToken.ObjectProperty.length() == 0)) {
				WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
						Workbench.getLocalizer().getError("TARGET_TOKEN_UNDEFINED"),
						Workbench.getLocalizer().getError("ADD_LINK_ERROR"));
				return;
			}
		}
		// reset the expression dirty flag
		linkEditorPanel.setExpressionDirty(false);
		// Pass data to the table which handles addRow
		linkEditorPanel.getCurrentLinkTable().getLinkTableModel().addRow(targetToken, sExpression, selectedLinkType);
	}
}
