/*
 * Prompts for a project name and creates it as a top-level catalog folder. The name must pass
 * FileManager.validateFileName, contain no slash, and not match any existing file or folder. The
 * create call then runs in an ActionThreadCreator, and its finished() refreshes every browser and
 * calls finish().
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import javax.swing.JOptionPane;

public class CreateProjectAction extends IWorkbenchAction {

	public CreateProjectAction() {
		this.putValue(NAME, Workbench.getLocalizer().getLabel("XMIT_NEW_PROJECT"));
	}

	protected boolean doWork() throws Exception {
		// Cancel if Readonly Access
		if (HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR"); // Cancel Operation if Readonly Access
		}

		String newProjectName = JOptionPane.showInputDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
				.getMessage("XMSG_ENTER_PROJ_NAME"));

		if (newProjectName != null && newProjectName.length() != 0) {

			if (!FileManager.validateFileName(newProjectName)) {
				throw new EndActionException(Workbench.getLocalizer().getMessage("XERR_INVALID_FOLDER_NAME"));
			}
			
			// This test is separate from the next one because indexOf returns 0 for a leading
			// slash, which the > 0 test would miss; "a/b" is rejected by the second check.
			if (newProjectName.startsWith("/")) {
				throw new Exception(Workbench.getLocalizer().getError("PROJECT_NAME_CANNOT_START_WITH_SLASH"));
			}
			
			if (newProjectName.indexOf("/") > 0) {
				throw new Exception(Workbench.getLocalizer().getError("PROJECT_NAME_CANNOT_CONTAIN_A_SLASH"));
			}

			final String newProjectNamefinal = newProjectName;

            int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), null, newProjectName);
            // Unlike folder creation, any nonzero Exists result blocks the name, so an existing
            // file with that name also counts.
            if (exists != 0) {
                // Folder or file with the same name already exists
				throw new LHException("FOLDER_OR_FILE_ALREADY_EXISTS", newProjectName);
			}

			ActionThreadCreator worker = new ActionThreadCreator() {
				public Object construct() {
					try {
						String db_result = ClientCatalogUtilities.GenericCreateFolder(HostConnection.getServiceConnection(), null,
								newProjectNamefinal);
						// A null or empty db_result means success, while any other value is
						// treated as error text and recorded through the catch below.
						if (db_result != null && db_result.length() > 0) {
							throw new ErrorActionException(db_result);
						}
					} catch (Throwable t) {
						addErrorMessage(t);
					}
					return null;
				}
				public void finished() {
					FileBrowser.refreshAll();
					CreateProjectAction.this.finish();
				}
			};
			worker.start();
		}else{
			if (ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("No Project Name Entered");
		}
		return true;
	}

}
