/*
 * Refreshes every selected folder in the file browser, and a selected root refreshes the whole
 * tree instead. Its display name is the localized refresh label.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;

public class RefreshFolderAction extends IWorkbenchAction {

	protected boolean doWork() throws Exception {

		// Handle root
		WorkbenchHandle[] cFolderNodes = FileBrowser.getInstance()
				.getSelectedHandles();

		// Selected files are skipped. When the root and other folders are both selected, the whole
		// tree is refreshed and then each of those folders as well.
		for (int i = 0, n = cFolderNodes.length; i < n; i++) {
            if (cFolderNodes[i] instanceof RootHandle){
                FileBrowser.refreshAll();
            } else {
                if (!cFolderNodes[i].isFile()) {
                    FileBrowser.refreshNode(cFolderNodes[i]);
                }
            }
        }
		finish();
		return success;
	}

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XBUT_REFRESH");
    }

}
