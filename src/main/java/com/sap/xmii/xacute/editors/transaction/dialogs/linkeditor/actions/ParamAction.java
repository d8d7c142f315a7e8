package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.EvaluatorDialog;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Component;

/**
 * Evaluation of a link expression outside the link editor, e.g. from the links panel of the
 * debugger.
 */
public class ParamAction {
	/**
	 * Evaluates the expression against the globals and the transaction and shows the result; an
	 * empty expression or a failed evaluation gives a message instead.
	 */
	public static void ShowEvaluate(Component parent, Transaction transaction, String expression) {
		if (StringUtil.isNullOrEmpty(expression)) {
			WorkbenchOptionPane.showMessageDialog(parent,
					Workbench.getLocalizer().getMessage("NO_LINK_SELECTED_FOR_EVAL"));
			return;
		}
		try {
			VariantData result = TransactionUtilities.evaluateExpression(Globals.getInstance(), transaction, expression);
			if (result == null) {
				throw new Exception("INVALID_EXPR");
			}
			if (result.isNull()) {
				throw new Exception("null link evaluation result");
			}
			new EvaluatorDialog(WorkbenchFrame.getInstance(), result).show();
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(parent, Workbench.getLocalizer().getError(ex.getMessage()));
		}
	}
}
