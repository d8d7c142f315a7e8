/*
 * Finds the files behind workbench handles in the file browser trees and selects them. Each
 * handle's full path is split on "/" and checked by Path to pick the web, meta, MDO or content
 * browser, which turns it into a TreePath. The third element of the first path then picks the
 * browser tab, and that path is selected and scrolled into view. Every collected path is then
 * passed to FileBrowser as the browse paths. doWork runs this for the action's current handles,
 * then clears them and calls finish.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MDOFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MetaFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WebFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.system.Path;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class FindInFileBrowserAction extends IWorkbenchAction {

    public FindInFileBrowserAction() {
        putValue("Name", Workbench.getLocalizer().getLabel("XMIT_FIND_IN_TREE"));
    }

    protected boolean doWork() throws Throwable {
            if (workHandles != null && workHandles.length > 0) {
                syncFileToFileTree(workHandles);
            }
            workHandles = null;
            finish();
            return true;

    }


    /**
     * Wraps the single handle in a one-element array so both entry points go through the same
     * routing.
     */
    public static final void syncFileToFileTree(WorkbenchHandle workHandle) {
        WorkbenchHandle[] handles = {workHandle};
        syncFileToFileTree(handles);
    }

    public static final void syncFileToFileTree(WorkbenchHandle[] workHandles) {
        List<TreePath> allpaths = new ArrayList<TreePath>();
        final int n = workHandles.length;
        for (int i = 0; i < n; i++) {
            WorkbenchHandle result = workHandles[i];
            // The checks run in order, so a path matching more than one goes to the first browser
            // that matches; anything unmatched falls through to the content browser.
            if (Path.isWebPath(result.getFullPath().split("/"))) {
                allpaths.add(WebFileBrowser.getInstance().getTreePath(result));
            } else if (Path.isMetaPath(result.getFullPath().split("/"))) {
                allpaths.add(MetaFileBrowser.getInstance().getTreePath(result));
            } else if (Path.isMDOPath(result.getFullPath().split("/"))) {
                allpaths.add(MDOFileBrowser.getInstance().getTreePath(result));
            } else {
                allpaths.add(ContentFileBrowser.getInstance().getTreePath(result));
            }
        }
        if (allpaths.size() > 0) {
			TreePath firstPath = allpaths.get(0);
            // With a null first path no tab is switched and nothing is selected, but the browse
            // paths below are still replaced.
            if (firstPath != null) {
                Object[] pathArray = firstPath.getPath();
                // the third path element names the tree the item belongs to
                if (pathArray != null && pathArray.length > 2 && pathArray[2].toString().equals("WEB")) {
                    FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.WEB_INDEX);
                } else if (pathArray != null && pathArray.length > 2 && pathArray[2].toString().equals("META-INF")) {
                    FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.META_INDEX);
                } else if (pathArray != null && pathArray.length > 2 && pathArray[2].toString().equals("MIIOBJ")) {
                    FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.MDO_INDEX);
                } else {
                    // Paths with fewer than three elements, or an unrecognised third element, land
                    // on the content tab.
                    FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.CONTENT_INDEX);
                }
                FileBrowser.getInstance().setSelectionPath(firstPath);
                FileBrowser.getInstance().scrollPathToVisible(firstPath);
            }
            // Browse paths are reset to null first, then set to every collected path in handle
            // order.
            FileBrowser.setBrowsePaths(null);
            FileBrowser.setBrowsePaths(allpaths.toArray(new TreePath[0]));
        }
    }
}
