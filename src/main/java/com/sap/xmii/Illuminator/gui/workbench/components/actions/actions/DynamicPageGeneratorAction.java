/*
 * Opens the dynamic page generator: it asks FileInfoFactory for a dummy-type EditorFileInfo titled
 * with the localized generator label, loads it, and returns the inherited success flag.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.EditorFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;

public class DynamicPageGeneratorAction extends IWorkbenchAction {
    protected boolean doWork() throws Throwable {
        EditorFileInfo file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_DYN_PAGE_GENERATOR"), IFileInfo.DUMMY_TYPE, null);
        file.load();

        return success;
    }
}
