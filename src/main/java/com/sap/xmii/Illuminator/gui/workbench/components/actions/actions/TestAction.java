/*
 * Runs a test on each selected handle that is a file, and adds one message per file. A file that
 * is not yet loaded is first loaded, added to the shared FileHolder and made the current file, and
 * only then is test() called. If one file fails, an error message is added and the success flag is
 * cleared, but the loop goes on, so the remaining files are still tested.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;

/**
 *  This class will be used to {@link com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo#test testAction}
 *  the selected files.
 */
public class TestAction extends IWorkbenchAction {
    /**
     * Test the selected files.
     */
    protected boolean doWork() throws Exception {
        // An empty or missing selection logs an error and ends the action with false before any
        // file is touched.
        if ((workHandles == null) || (workHandles.length == 0)) {
            ConsoleLogger.error("No Files To Test");
            finish();
            return false;
        }
        int n = workHandles.length;
        for (int i = 0; i < n; i++) {
            // Handles for which isFile() is false, such as folders, are skipped without a message.
            if (workHandles[i].isFile()) {
                AbstractFileInfo fileHandle = (AbstractFileInfo) workHandles[i];
                try {
                    if (!fileHandle.isLoaded()) {
                        fileHandle.load();
                        FileHolder.getInstance().addFile(fileHandle);
                        FileHolder.getInstance().setCurrentFile(fileHandle);
                    }
                    fileHandle.test();
                    addMessage("TEST_SUCCESSFUL");
                }
                catch (Throwable e) {
                    addErrorMessage(
                            Workbench.getLocalizer().
                            getError("ERROR_ON_ACTION", e.getLocalizedMessage()),
                            e);
                    success = false;
                }
            }
        }
        // finish() is reached on both return paths of this method.
        finish();
        return success;
    }

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_TEST");
    }
}
