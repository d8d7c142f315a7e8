/*
 * Opens the web address of each file selected in the file browser through Java Web Start, checking
 * the host connection before each one, then finishes the run. It reads the browser's selection
 * directly rather than the handles chosen by actionPerformed.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;

import javax.swing.Action;

/**
 * Launch hyperlink action
 */
public class LaunchLinkAction extends IWorkbenchAction {

  public LaunchLinkAction() {
   putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_LAUNCH_LINK"));
  }

  protected boolean doWork() throws Throwable {
    WorkbenchHandle[] files =  FileBrowser.getInstance().getSelectedFiles();
    if (files != null) {
        for (int i = 0, n = files.length; i < n; i++){
          // Entries whose isFile is false are skipped. A null selection opens nothing but still
          // reaches finish.
          if ( files[i].isFile()) {
              AbstractFileInfo file = (AbstractFileInfo) files[i];

              String targetURL = WorkbenchUtils.getWebURL(file);
              HostConnection.checkConnection();
              JavaWebStartUtilities.showDocument(targetURL);
          }
        }
    }
    // Called here because the base execute does not call finish when doWork succeeds.
    this.finish();
    return true;
  }
}
