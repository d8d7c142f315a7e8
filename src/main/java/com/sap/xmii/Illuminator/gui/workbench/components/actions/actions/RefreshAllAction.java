/*
 * Reloads the whole file tree model of the file browser, logging a progress message first, then
 * ends the action.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;

public class RefreshAllAction extends IWorkbenchAction {

	protected boolean doWork() throws Exception {

		addMessage("Refreshing file tree..");
		FileBrowser.getInstance().refreshModel();
		finish();
		return success;
	}

}
