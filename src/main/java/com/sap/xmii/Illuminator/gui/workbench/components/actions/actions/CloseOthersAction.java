/*
 * Runs the CloseAction logic on the same handles, then refreshes the current file in FileHolder
 * and returns the close result.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;

public class CloseOthersAction extends CloseAction {

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CloseAction#doWork()
	 */
	protected boolean doWork() throws Exception {
		boolean superResult = super.doWork();
		// The refresh runs even when the save check failed and nothing was closed.
		FileHolder.getInstance().refreshCurrentFile();
		return superResult;
	}

	protected String getDisplayClassName() {
		return Workbench.getLocalizer().getLabel("XMIT_CLOSE_OTHERS");
	}
}
