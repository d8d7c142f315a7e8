/*
 * Exits the workbench application. doWork collects handles that have changes, a type above zero
 * and are not read-only, then updates the recent-file cache. If any such handles exist, the save
 * check replaces the plain exit confirmation. When exit proceeds, it logs out if
 * Workbench.isNWDIAvailable and a user is logged in, then ends the JVM. If that step throws, the
 * user is asked whether to exit anyway.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RecentFileManager;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.JOptionPane;

public class ExitAction extends IWorkbenchAction {
    protected boolean doWork() throws Exception {
        Collection checkSaveSet = new HashSet();
        int n = workHandles.length;
        for (int i = 0; i < n; i++) {
            // Because && short-circuits, the cast to AbstractFileInfo is reached only for handles
            // with changes and a type above zero.
            if (workHandles[i].hasChanges() && workHandles[i].getType() > 0 && !((AbstractFileInfo) workHandles[i]).isReadOnly()) {
                checkSaveSet.add(workHandles[i]);
            }
        }
        RecentFileManager.getInstance().updateCache();
        if (checkSaveSet != null && checkSaveSet.size() != 0) {
            boolean saveSuccess = false;
            try {
                // An exception from the save check is shown to the user and leaves the workbench
                // running.
                saveSuccess = checkSaveOnFiles(checkSaveSet);
            } catch (Throwable e) {
                saveSuccess = false;
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
            }
            // When the save check returns false, exit is skipped and control falls through to
            // finish.
            if (saveSuccess) {
                try {
                    if (Workbench.isNWDIAvailable() && Workbench.isUserLoggedIn()) {
                        // The logged-in flag is cleared only when logout reports true; exit
                        // proceeds either way.
                        if (ContentCatalogUtilities.logout()) {
                            Workbench.setUserLoggedIn(false);
                        }

                    }
                    // System.exit does not return, so finish below runs only when the application
                    // stays open.
                    System.exit(0);
                } catch (Exception ex) {
                    ConsoleLogger.error(ex);
                    int confirm = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("CONFIRM_EXIT_WITH_ERROR"));
                    if (confirm == JOptionPane.OK_OPTION) {
                        System.exit(0);
                    }
                }
            }
        } else {
            // Any answer other than OK leaves the application open and goes on to finish.
            int confirm = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("ARE_YOU_SURE_YOU_WANT_TO_EXIT"), Workbench.getLocalizer().getLabel("XTIT_EXITING"));
            if (confirm == JOptionPane.OK_OPTION) {
                try {
                    if (Workbench.isNWDIAvailable() && Workbench.isUserLoggedIn()) {
                        if (ContentCatalogUtilities.logout()) {
                            Workbench.setUserLoggedIn(false);
                        }

                    }
                    System.exit(0);
                } catch (Exception ex) {
                    ConsoleLogger.error(ex);
                    int confirm1 = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("CONFIRM_EXIT_WITH_ERROR"));
                    if (confirm1 == JOptionPane.OK_OPTION) {
                        System.exit(0);
                    }
                }
            }
        }
        finish();
        return success;
    }

    public void finish() {
        // The status bar layout is refreshed with false before the inherited finish runs.
        WorkbenchFrame.getStatusBar().refreshLayout(false);
        super.finish();
    }

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_EXIT");
    }
}
