package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.EvaluatorDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * The Evaluate Table Row action evaluates the expression of the link row selected in the link table.
 */
public class EvaluateTableRowAction extends LinkAction {
	/**
	 * Constructor for EvaluateTableRowAction.
	 * 
	 * @param linkEditorPanel
	 */
	public EvaluateTableRowAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getEvaluateLabel());
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 * 
	 *      Evaluates the selected link in the link table.
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			// Obtain the selected row from the link table
			int selectedRow = linkEditorPanel.getCurrentLinkTable().getSelectedRow();

			// getSelectedRow returns -1 when there is no selection.
			if (selectedRow < 0) {
				WorkbenchOptionPane.showMessageDialog(linkEditorPanel, Workbench.getLocalizer().getMessage(
						"NO_LINK_SELECTED_FOR_EVAL"));
			} else {
				// column 3 holds the expression
				String selectedExpression =
						String.valueOf(linkEditorPanel.getCurrentLinkTable().getModel().getValueAt(selectedRow, 3));

				VariantData result = new VariantData("");
				// remove links (type 4) are not evaluated
				if (linkEditorPanel.getLinkType() != 4) {
					result =
							TransactionUtilities.evaluateExpression(Globals.getInstance(),
									linkEditorPanel.getTransaction(), selectedExpression);
				}
				if (result == null) {
					// Exception messages are looked up as localizer keys in the catch block.
					throw new Exception("INVALID_EXPR");
				}

				if (result.isNull()) {
					throw new Exception("null link evaluation result");
				}

				// display the response in a dialog
				Object parentWindow = linkEditorPanel.getParentComponent();
				// when called from LinkEditorDialog, show the result above that dialog
				EvaluatorDialog dialog = null;
				// The result dialog is owned by the link editor dialog when there is one, so it
				// stays on top of it.
				if (parentWindow != null && parentWindow instanceof JDialog) {
					dialog = new EvaluatorDialog((JDialog) parentWindow, result);
				}
				else {
					dialog = new EvaluatorDialog(WorkbenchFrame.getInstance(), result);
				}
				dialog.show();
			}
		} catch (Exception ex) {
			// display a dialog with the error message from the exception
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
					Workbench.getLocalizer().getError(ex.getMessage()));
		}
	}
}
