package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.event.ActionEvent;

/**
 * Creates a dynamic link for supported action types and inserts it at the current cursor position in the selected
 * action's expression editor
 */
public class DynamicLinkAction extends LinkAction {
	/**
	 * @param linkEditorPanel
	 */
	public DynamicLinkAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		this.putValue(NAME, GUIResources.getDynamicLinkLabel());
	}

	/**
	 * Insert dynamic link reference into expression code.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Any failure, including one inside the tree lookup, is shown to the user instead of being
		// thrown.
		try {
			String link = BrowserUtilities.getDynamicLinkForSelectedTreeNode(linkEditorPanel.getCurrentSourceTree());
			// Null means the selected node gives no dynamic link, and nothing is inserted.
			if (link != null) {
				StringBuffer resultString = new StringBuffer();
				// Example: link "A.B" is inserted as "#A.B#".
				resultString.append('#');
				resultString.append(link);
				resultString.append('#');
				linkEditorPanel.insertTextInExpressionEditor(resultString.toString());
			}
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel, ex);
		}
	}
}
