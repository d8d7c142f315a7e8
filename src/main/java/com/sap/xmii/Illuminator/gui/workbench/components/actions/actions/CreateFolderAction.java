/*
 * Workbench action that asks the user for a name and creates a folder in the server catalog, or a
 * top-level project when no parent path can be found. doWork works out the parent path from the
 * first selected handle and the current file-browser tab. It then rejects read-only access,
 * invalid names, reserved tab folder names and existing targets before handing creation to a
 * background worker. The worker creates the folder and, when the parent is shared, shares it under
 * an activity ID. Worker errors go to addErrorMessage, and finished refreshes the selected node
 * and calls finish.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import javax.swing.JOptionPane;

public class CreateFolderAction extends IWorkbenchAction {

	public CreateFolderAction() {
		this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_NEW_FOLDER"));
	}
	
	/**
	 * Returns true whether or not a folder is made, and creation runs on the worker, so returning
	 * does not mean the folder exists yet. Only the checks before the worker starts throw to the
	 * caller.
	 */
	protected boolean doWork() throws Exception {

		// Cancel if Readonly Access
		if (HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR"); // Cancel Operation if Readonly Access
		}

		WorkbenchHandle selectedFolder = null;
		String originalPath = "";
		if (workHandles != null && workHandles.length > 0) {
			selectedFolder = workHandles[0];
			// A selected file puts the new folder beside it, in the file's parent folder.
			if (selectedFolder.isFile()) {
				originalPath = selectedFolder.getParentFullPath();
			} else {
				// FOLDER is the only type checked for being a project root; other folder types use
				// their own path.
				if (selectedFolder.getType() == WorkbenchHandle.FOLDER) {
					WorkbenchFolder folder = (WorkbenchFolder)selectedFolder;
					if (folder.isProject()) {
						// For a project root, the new folder goes into the subfolder of the current tab
						int selectedFileBrowser = FileBrowser.getSelectedTabIndex(); 
						// Example: a project at "/Proj" on the web tab gives "/Proj/WEB" as the
						// parent, while the content tab and any unknown index keep "/Proj".
						switch (selectedFileBrowser) {
						case FileBrowser.CONTENT_INDEX:
							originalPath = selectedFolder.getFullPath();
							break;
						case FileBrowser.MDO_INDEX:
							originalPath = selectedFolder.getFullPath() + "/" + "MIIOBJ";
							break;
						case FileBrowser.WEB_INDEX:
							originalPath = selectedFolder.getFullPath() + "/" + "WEB";
							break;
						case FileBrowser.META_INDEX:
							originalPath = selectedFolder.getFullPath() + "/" + "META-INF";
							break;
						default:
							originalPath = selectedFolder.getFullPath();
						}
					} else {
						originalPath = selectedFolder.getFullPath();	
					}
				} else {
					originalPath = selectedFolder.getFullPath();
				}
			}
		}

		boolean isProject = false;
		// Nothing selected, or a null or empty path, means the name is created at the root as a
		// project; this only changes the prompt text.
		if (originalPath == null || originalPath.length() == 0) {
			isProject = true;
			originalPath = "";
		}
		String prompt = "";
		if (isProject) {
			prompt = Workbench.getLocalizer().getMessage("XMSG_ENTER_PROJ_NAME");
		} else {
			prompt = Workbench.getLocalizer().getMessage("XMSG_ENTER_FOLDER_NAME");
		}
		String newFolderName = JOptionPane.showInputDialog(getParentWindow(), prompt);

		// A cancelled dialog gives null and is treated like an empty entry: nothing is created and
		// only a debug line is logged.
		if (newFolderName != null && newFolderName.length() != 0) {
			if (!FileManager.validateFileName(newFolderName)) {
				throw new EndActionException(Workbench.getLocalizer().getMessage("XERR_INVALID_FOLDER_NAME"));
			}
			
			// The check depends only on the current tab, not on whether the parent is a project
			// root, and ignores case, so "web" is refused on the web tab at any depth.
			if ( FileBrowser.getSelectedTabIndex() == FileBrowser.CONTENT_INDEX &&  newFolderName.equalsIgnoreCase("Content") 
					|| FileBrowser.getSelectedTabIndex() == FileBrowser.WEB_INDEX && newFolderName.equalsIgnoreCase("WEB")
					|| FileBrowser.getSelectedTabIndex() == FileBrowser.META_INDEX && newFolderName.equalsIgnoreCase("META-INF")
					|| FileBrowser.getSelectedTabIndex() == FileBrowser.MDO_INDEX && newFolderName.equalsIgnoreCase("MIIOBJ")) {
				throw new LHException("RESERVED_FOLDER_NAME", newFolderName);
			}
			
			// A separator is added only for a non-empty path. A root project "A" stays "A", and
			// parent "/Proj/WEB" with "x" becomes "/Proj/WEB/x".
			if (!originalPath.endsWith("/") && originalPath.length()>0)
				originalPath = originalPath + "/";

			WorkbenchHandle refreshTarget = selectedFolder;
			final String targetFolderName = originalPath + newFolderName;
			// With no selected handle, the parent is treated as not shared and without a state.
			final boolean isShared = selectedFolder != null && selectedFolder.isShared();
			final String state = selectedFolder != null ? selectedFolder.getState() : null;
			
			// Only a result of 2 stops creation here; any other result lets it proceed.
			int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), null, targetFolderName);
			if (exists == 2) { // Folder already exists
				throw new LHException("FOLDER_ALREADY_EXISTS", targetFolderName);
			}

			ActionThreadCreator worker = new ActionThreadCreator() {
				// Every throwable, including the state checks below, is caught and passed to
				// addErrorMessage, so none reaches doWork's caller.
				public Object construct() {
					try {
						if (isShared) {
							// Check if parent folder is checked out by others for create
							if ("CheckedOutByOthersForCreate".equals(state)) {
								throw new LHException("PARENT_NOT_SHARED");
							}
							// Check if parent folder is checked out for delete
							if ("CheckedOutForDelete".equals(state)) {
								throw new LHException("PARENT_CHECKED_OUT_FOR_DELETE");
							}  
							ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
							String activityId = cmAction.getActivityID(targetFolderName, null, null);
							// With no activity ID, no folder is created and no error is recorded.
							if (!StringUtil.isNullOrEmpty(activityId)) {
								String db_result = ClientCatalogUtilities.GenericCreateFolder(HostConnection.getServiceConnection(), null,
										targetFolderName);
								// Any non-empty string from GenericCreateFolder is treated as an
								// error message.
								if (db_result != null && db_result.length() > 0) {
									throw new ErrorActionException(db_result);
								}
								// Sharing happens only after the folder was created without an
								// error string.
								cmAction.share(new WorkbenchHandle[] { new WorkbenchFolder(targetFolderName) }, activityId);
							}
						} else { // not shared -- that means - parent folder is not shared. So, Then Check whether Parent is a
						         // Deployed Resource or not.
							if ("Deployed".equals(state)) {
								throw new LHException("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");
							}
							
							String db_result = ClientCatalogUtilities.GenericCreateFolder(HostConnection.getServiceConnection(), null,
									targetFolderName);
							if (db_result != null && db_result.length() > 0) {
								throw new ErrorActionException(db_result);
							}
						}

					} catch (Throwable ex) {
						addErrorMessage(ex);
					}
					return null;
				}

				public void finished() {
					// refreshTarget is the originally selected handle, which may be a file, or
					// null when nothing was selected.
					FileBrowser.refreshNode(refreshTarget);
					CreateFolderAction.this.finish();
				}
			};
			worker.start();
		} else {
			if (ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("No Folder Name Entered");
		}
		return true;
	}

}
