/*
 * Runs ClientCatalogUtilities.Blowout on the folders behind the selected handles: a file
 * contributes its parent folder and a folder contributes its own path. With no selection it shows
 * a warning and returns true without starting any work. Otherwise the catalog calls run in the
 * construct() of an ActionThreadCreator, and its finished() calls finish() on the action.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

public class BlowoutAction extends IWorkbenchAction {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction#doWork()
	 */
	protected boolean doWork() throws Throwable {
        // A null or empty selection ends the action through the warning alone and still returns
        // true; this branch never calls finish().
        if (workHandles == null || workHandles.length == 0) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("SELECT_A_FILE"));
            return true;
        }

		ActionThreadCreator worker = new ActionThreadCreator() {
			public Object construct() {
				try {
					int n = workHandles.length;
					for (int i = 0; i < n; i++) {
						WorkbenchHandle handle = workHandles[i];
						String targetFolder = "";
						if (handle.isFile())
							targetFolder = handle.getParentFullPath();
						else
							targetFolder = handle.getFullPath();
						// Two selected files in the same folder each cause a separate Blowout call
						// on that folder, because targets are not deduplicated.
						ClientCatalogUtilities.Blowout(HostConnection.getServiceConnection(), targetFolder);
					}
				} catch (Throwable ex) {
					// The first failure leaves the loop, so later handles are skipped, and the
					// error is recorded rather than thrown.
					addErrorMessage(ex);
				}
				return null;
			}

			public void finished() {
				BlowoutAction.this.finish();
			}
		};
		worker.start();
		return true;
	}
	
	protected String getDisplayClassName() {
		return Workbench.getLocalizer().getLabel("XMIT_PUBLISH");
	}

}
