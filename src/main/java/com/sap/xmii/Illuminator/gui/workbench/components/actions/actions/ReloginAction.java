/*
 * Logs out of the host connection, calls checkConnection on it, then reloads the whole file tree.
 * It reports success whenever no exception is thrown.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.xacute.common.HostConnection;

public class ReloginAction extends IWorkbenchAction {

	protected boolean doWork() throws Throwable {

        HostConnection.logout();
        HostConnection.checkConnection();
        FileBrowser.refreshAll();
        
        return true;
	}

}
