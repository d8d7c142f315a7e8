/*
 * Refreshes the file browser node at the last selected tree path, throwing when no path is
 * selected. Its display name is the localized refresh label.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;

import javax.swing.tree.TreePath;

public class RefreshClassAction extends IWorkbenchAction {

	protected boolean doWork() throws Exception {

		TreePath lastSelectedTreePath = getLastSelectedTreePath();
		if (lastSelectedTreePath == null) {
		    throw new Exception("No Class Found");
		}
		FileBrowser.refreshNode(lastSelectedTreePath);
		finish();
		return success;
	}

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XBUT_REFRESH");
    }

}
