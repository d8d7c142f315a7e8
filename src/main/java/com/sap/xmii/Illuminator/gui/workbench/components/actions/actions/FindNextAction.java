/*
 * Moves the file browser selection to the next search result through FileBrowser.selectNextResult
 * and finishes at once; getDisplayClassName supplies the localized label.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;

public class FindNextAction extends IWorkbenchAction {
    protected boolean doWork() throws Exception {
        FileBrowser.selectNextResult();
        finish();
        return true;
    }

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_FIND_NEXT");
    }
}
