package com.sap.xmii.xacute.actions.sap.databuffer;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.ActionCategory;
import com.sap.xmii.Illuminator.gui.workbench.definitions.ActionDialogDefinition;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.PredefinedActionDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Window;
import java.util.Map;

/**
 * Delete JCO Message from the Data Buffer.
 */
public class DeleteDataBufferMessage extends ActionReflectionBase {
	/**
	 * Defaults to "-1" until a message id is configured.
	 */
	private String messageId = "-1";

	/**
	 * Get JCO MessageID on which this action is applied
	 * @return return JCO MessageId on which this action will work
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Set JCO MessageId on which this action will be applied
	 * @param string MessageId to be set
	 */
	public void setMessageId(String string) {
		messageId = string;
	}
	
	/**
	 * Show Configuration Dialog for the step
	 */
	@Override
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
	{
		// The dialog layout comes from the shared action template definitions; without them no
		// dialog can be built and -1 is returned.
		Map actionMap = ActionDialogDefinition.getInstance().getTemplateTypes();
		if (actionMap == null) {
			WorkbenchOptionPane.showWarningDialog(parentWindow, Workbench.getLocalizer().getError("LOAD_CUSTOM_ACTION_MAP"));
			return -1;
		}
		PredefinedActionDialog dialog = new PredefinedActionDialog(
			WorkbenchFrame.getInstance(),
			Workbench.getLocalizer().getLabel("XTIT_DELETE_MESSAGE"),
			this,
			(ActionCategory) actionMap.get("DeleteDataBufferMessage"));
		dialog.show();
		// Returns 1 once the dialog has been shown, however it was closed.
		return 1;
	}
}
