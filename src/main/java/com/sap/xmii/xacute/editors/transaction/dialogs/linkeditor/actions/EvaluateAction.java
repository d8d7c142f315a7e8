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
 * The Evaluate button action is performed when the evaluate button is pressed.
 */
public class EvaluateAction extends LinkAction {
	/**
	 * @param linkEditorPanel
	 */
	public EvaluateAction(LinkEditorPanel linkEditorPanel) {
		super(linkEditorPanel);
		putValue(NAME, GUIResources.getEvaluateLabel());
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {

		// the current expression from the expression editor
		String sExpression = linkEditorPanel.getExpression();

		try {
			// the evaluation may return null
			VariantData result = null;

			// When the user wants to remove a reference (link type 4), evaluating
			// makes no sense, so an empty result is shown instead.
			if (linkEditorPanel.getLinkType() != 4) {
				// Type 4 removes the target, so no expression is evaluated.
				result =
						TransactionUtilities.evaluateExpression(Globals.getInstance(), linkEditorPanel.getTransaction(),
								sExpression);
			} else {
				// An empty VariantData may report isNull and so take the null-result error path
				// below.
				result = new VariantData();
			}

			if (result == null) {
				// The message is a localizer key, used by getError in the catch block.
				throw new Exception("INVALID_EXPR");
			}

			if (result.isNull()) {
				throw new Exception("null link evaluation result");
			}

			// display the response in a dialog
			Object parentWindow = linkEditorPanel.getParentComponent();
			// when called from LinkEditorDialog, show the result above that dialog
			EvaluatorDialog dialog = null;
			// Owner choice keeps the modal result dialog above the modal LinkEditorDialog;
			// otherwise the workbench frame is the owner.
			if (parentWindow != null && parentWindow instanceof JDialog) {
				dialog = new EvaluatorDialog((JDialog) parentWindow, result);
			}
			else {
				dialog = new EvaluatorDialog(WorkbenchFrame.getInstance(), result);
			}

			dialog.show();

		} catch (Exception ex) {
			// display a dialog with the error message from the exception
			WorkbenchOptionPane.showErrorDialog(linkEditorPanel,
					Workbench.getLocalizer().getError(ex.getMessage()));
		}
	}
}
