/*
 * Asks for a path in BrowseToPathDialog and selects the matching node in the file browser. The
 * path is converted with convertPath("PLAIN", ...) and classified by its slash-separated segments
 * as web, meta, MDO or content. The matching browser tab is activated, and that tab's browser
 * resolves the path to a TreePath. If no node is found, an OBJECT_NOT_FOUND EndActionException
 * ends the action; otherwise the node is selected and scrolled into view.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MDOFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MetaFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WebFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BrowseToPathDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.Path;

import javax.swing.tree.TreePath;

public class BrowseToPathAction extends IWorkbenchAction {

	protected boolean doWork() throws Throwable {
		BrowseToPathDialog dialog = new BrowseToPathDialog(WorkbenchFrame.getInstance());
		dialog.show();
		if (dialog.wasOKPressed()) {
			String targetPath = dialog.getSelectedPath();
			if (targetPath != null && targetPath.length() > 0) {
					 targetPath = WorkbenchUtils.convertPath("PLAIN", targetPath);
					 TreePath treePath = null;
					 // The tests run in the order web, meta, MDO, so the first test that accepts a
					 // path wins, and any path none of them accept falls through to the content
					 // tab.
					 if (Path.isWebPath(targetPath.split("/"))) {
						 FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.WEB_INDEX);
						 treePath = WebFileBrowser.getInstance().getTreePath(targetPath, true);
			         } else if (Path.isMetaPath(targetPath.split("/"))) {
						 FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.META_INDEX);
						 treePath = MetaFileBrowser.getInstance().getTreePath(targetPath, true);
			         } else if (Path.isMDOPath(targetPath.split("/"))) {
						 FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.MDO_INDEX);
						 treePath = MDOFileBrowser.getInstance().getTreePath(targetPath, true);
					} else {
						 FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.CONTENT_INDEX);
						 // Only the content branch passes FileConstants.getFileName(targetPath)
						 // instead of the whole path to getTreePath.
						 treePath = ContentFileBrowser.getInstance().getTreePath(FileConstants.getFileName(targetPath), true);
					}
					 
					 if (treePath == null) {
						throw new EndActionException(Workbench.getLocalizer().getError("OBJECT_NOT_FOUND"));
					 }
					 
					 FileBrowser.getInstance().setSelectionPath(treePath);
					 FileBrowser.getInstance().scrollPathToVisible(treePath);
			}
			
		}
		// A cancelled dialog or an empty path comes straight here, so the action finishes and
		// returns true with nothing selected.
		finish();
		return true;
	}

}
