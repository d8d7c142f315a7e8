/*
 * Moves and copies workbench files and folders in the server catalog. A dialog-driven action moves
 * each selected item to a path the user types, and static helpers move or copy one handle into
 * another. The handle-based helpers first build the destination from the target folder and the
 * source name, refuse meta paths, and settle name clashes and deployed resources. They then choose
 * either a plain catalog call or a content-managed call, depending on whether the source and the
 * destination folder are shared. When a file copy or move fails with MDO_KPI_UPDATE_FAILED, an
 * askForDropAndRecreate helper shows the source and target definitions in a conflicts dialog and
 * repeats the call only after the user agrees. On success, stale FileHolder entries for the
 * touched paths are dropped, and on some failures the browser nodes are refreshed before the
 * exception is rethrown.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.gui.KPICustomTableNameDialog;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.gui.MDOConflictsDialog;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.HashMap;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

/**
 * The static helpers use no instance state, so other actions can call them directly; only doWork
 * reads the inherited workHandles.
 */
public class MoveFolderAction extends IWorkbenchAction {

	/**
	 * Asks once for confirmation for the whole selection, then asks for a destination for each
	 * handle in order. Returns true whether the user declines, skips items, or every move
	 * succeeds. An exception thrown from doMove leaves the loop, so the handles after it are not
	 * processed.
	 */
	@Override
	protected boolean doWork() throws Throwable {
		// A null selection aborts with the NO_ITEM_SELECTED key; an empty array still shows the
		// confirmation and then loops zero times.
		if (workHandles == null) {
			throw new EndActionException("NO_ITEM_SELECTED");
		}
		
		int confirm = JOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(),
				Workbench.getLocalizer().getMessage("ARE_YOU_SURE"), "Confirm", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Any answer other than Yes, including closing the dialog, ends the action without moving
		// anything.
		if (confirm != JOptionPane.YES_OPTION) {
			return true;
		}
		new HashMap<>();
		int n = workHandles.length;
		for (int i = 0; i < n; i++) {
			WorkbenchHandle handle = workHandles[i];
			
			
			String targetPath = "";
			// The typed text is used as the destination path as is; if the dialog is cancelled
			// or left blank, the item is skipped.
			targetPath = JOptionPane.showInputDialog(WorkbenchFrame.getInstance(),
					Workbench.getLocalizer().getMessage("XMSG_ENTER_DEST_FOLDER_NAME"));
			if (StringUtil.isNullOrEmpty(targetPath)) {
				continue;
			}
			
			// The two-argument doMove passes a null final location, so no existence check or
			// overwrite prompt happens here; the typed path goes straight to the server move.
			doMove(handle.getFullPath(),targetPath);
			
			// Both the old location and the typed destination are refreshed so the tree shows the
			// item leaving one and arriving in the other; for example, moving /A/b to /C refreshes
			// /A/b and /C.
			FileBrowser.refreshNode(handle.getFullPath());
			FileBrowser.refreshNode(targetPath);
		}
		

		
		
		return true;
	}
	
	/**
	 * Overload with no final target location, which makes checkFolderExists return at once without
	 * asking the server.
	 */
	public static void doMove(String sourcePath, String targetPath) throws Throwable
	{
		doMove(sourcePath , targetPath ,null);
	}
	
	/**
	 * Moves an item by path. A non-empty finalTargetLocation is checked first. Choosing cancel in
	 * that prompt raises CancelActionException, which is caught here, so the move is skipped
	 * without an error reaching the caller.
	 */
	public static void doMove(String sourcePath, String targetPath, String finalTargetLocation) throws Throwable {
		try{
			checkFolderExists(finalTargetLocation);
			// Passes false and a null class in the same positions where the handle-based move
			// passes source.isFile() and the file class.
			ClientCatalogUtilities.MoveObject(
					HostConnection.getServiceConnection(),
					false, sourcePath,
					targetPath,
					null);
		}catch(CancelActionException ex){
			return;
		}
	}
	
	/**
	 * Button labels for the overwrite prompt in checkFolderExists: index 0 is overwrite and index
	 * 1 is cancel, which matches the case 1 branch there. They are built when the class loads, so
	 * the localizer must be ready by then.
	 */
	public static final String[] existsOptions = new String[]
	{
		Workbench.getLocalizer().getLabel("XBUT_OVERWRITE"),
		Workbench.getLocalizer().getLabel("XBUT_CANCEL")
	};
	
	/**
	 * Returns its argument unchanged on every path that does not throw, so its effect lies in
	 * prompting or throwing. Null or empty input skips the server lookup entirely.
	 */
	public static String checkFolderExists(String targetLocation) throws Throwable{
		if(targetLocation == null || targetLocation.length() == 0){
			return targetLocation;
		}
		
		int exists = ClientCatalogUtilities.Exists(WorkbenchFrame.getServiceConnection(), null, targetLocation);
		// A result of 0 needs no prompt. A result of 2 fails at once with FOLDER_EXISTS, and any
		// other non-zero result asks whether to overwrite.
		if (exists != 0)
		{
			if (exists == 2){
				throw new LHException("FOLDER_EXISTS",targetLocation);
			}
			int optionResult = CustomOptionPaneBuilder.showOptionDialog(
				WorkbenchFrame.getInstance(), 
				Workbench.getLocalizer().getMessage("FOLDER_EXISTS", new Object[] {
					targetLocation
				}), "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, existsOptions, existsOptions[0], 
				Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
		          
			// Only the second button (index 1) cancels; the first button and any other returned
			// value fall through and let the move go on.
			switch (optionResult)
			{
			case 1: 
				throw new CancelActionException();
			default: 
				break;
			}
		}
		return targetLocation;
	}
	
	/**
	 * Moves source into target when target is a folder, or into the folder holding target when
	 * target is a file. For example, a source named x.txt dropped on the file /P/a/y.txt gets a
	 * destination built from the parent /P/a and the name x.txt.
	 */
	public static void doMove(WorkbenchHandle source, WorkbenchHandle target) throws Exception{
		String sClass = null;
		String targetFullPath = null;
		WorkbenchFolder parentFolder = null;
		// parentFolder must be the folder that will contain the result, because its shared flag
		// and state choose the move route below.
		if(target.isFile()){
			targetFullPath = ((AbstractFileInfo)target).getParentFullPath();
			parentFolder = ((AbstractFileInfo)target).getFolder();
		}else{
			targetFullPath= target.getFullPath();
			parentFolder = (WorkbenchFolder)target;
		}
			targetFullPath = FileConstants.getFullPath(targetFullPath, source.getName());
		// Splitting on slashes lets Path test the destination segment by segment; a destination
		// inside a meta path is refused before any server call.
		if (Path.isMetaPath(targetFullPath.split("/"))) {
			throw new LHException("PASTE_NOT_ALLOWED_ON_META_FOLDER_AND_RESOURCES");
		}
		// For files, Exists is asked with the file class on the path as built, and checkName may
		// then rewrite the path for that class. A result of 1 with a same-extension file leads to
		// an automatic rename. A file of a different type blocks the move unless the path is a web
		// or meta path.
		if (source.isFile()) {
			sClass = ((AbstractFileInfo) source).getClassType();
			int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), sClass, targetFullPath);
			targetFullPath = FileConstants.checkName(sClass, targetFullPath);
			if(exists != 0){
				if(!source.isFile() && exists == 2){
					throw new LHException("FOLDER_EXISTS", FileConstants.getFileName(targetFullPath));
				}else if(source.isFile() && exists == 1){
					if(ClientCatalogUtilities.FileWithSameExtensionExists(HostConnection.getServiceConnection(), sClass, targetFullPath)){
						targetFullPath = WorkbenchUtils.checkExistsAndRename(sClass, targetFullPath);
					}else{
						if(!Path.isWebPath(targetFullPath.split("/")) && !Path.isMetaPath(targetFullPath.split("/"))){
							if(exists == 1){
								throw new LHException("DIFFERENT_TYPE_FILE_ALREADY_EXISTS");
							}
						}
					}
				}
			}
		} else {
			// Folders skip the Exists call. Projects cannot be moved, and checkExistsAndRename
			// with a null class adjusts the destination when it clashes.
			WorkbenchFolder folder = (WorkbenchFolder) source;
			if (folder.isProject()) {
				throw new LHException("SRC_PATH_IS_PROJECT");
			}
			sClass = null;
			targetFullPath = WorkbenchUtils.checkExistsAndRename(sClass, targetFullPath);
		}
		// cmAction is used only to look up activity IDs for shared paths; it is created even when
		// neither side is shared.
		ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
		String sourceActivityId = null;
		String destActivityId = null;
		boolean isSourceShared = false;
		boolean isTargetShared = false;

		// checking if either source or target file is Deployed then throw an exception.
		if ("Deployed".equals(source.getState())) {
			throw new LHException("SOURCE_RESOURCE_IS_A_DEPLOYED_RESOURCE");
		}
		if ("Deployed".equals(target.getState())) {
			throw new LHException("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");
		}
		// Four routes by sharing: if neither the source nor the destination folder is shared, a
		// plain catalog move is used. If both are shared, both activity IDs are passed; if only
		// the source is, the source ID is passed; if only the folder is, the destination ID is
		// passed. In each shared route the move runs only when the needed IDs are non-empty;
		// otherwise no server call is made and the cache cleanup below still runs.
		try {
			if (!source.isShared() && !parentFolder.isShared()) {
				ClientCatalogUtilities.MoveObject(HostConnection.getServiceConnection(), source.isFile(),
						source.getFullPath(), targetFullPath, sClass);

			} else if (source.isShared() && parentFolder.isShared()) {
				// A destination folder that others have checked out for create, or that is checked
				// out for delete, cannot receive content, so these states are rejected before any
				// activity lookup.
				if (("CheckedOutByOthersForCreate")
						.equals(parentFolder.getState())) {
					throw new LHException("PARENT_NOT_SHARED");

				} else if (("CheckedOutForDelete").equals(parentFolder
						.getState())) {
					throw new LHException("PARENT_CHECKED_OUT_FOR_DELETE");
				}
				// The source ID is looked up for the current path and the destination ID for the
				// computed new path, and both must be non-empty to move.
				sourceActivityId = cmAction.getActivityID(source.getFullPath(), null, null); // get
																							// sourceActivityID
				destActivityId = cmAction.getActivityID(targetFullPath, null, null); // get
																		// destination
																		// activity
																		// id
				if (!StringUtil.isNullOrEmpty(sourceActivityId) && !StringUtil.isNullOrEmpty(destActivityId)) {
					isSourceShared = true;
					isTargetShared = true;
					
					// Files pass false as the last argument on the first attempt; the rebuild
					// helper repeats the move with true once the user agrees.
					if (source.isFile()) {
						try {
						 ContentCatalogUtilities.move(
						   "FileMove", sClass,
						   source.getFullPath(),
						   targetFullPath,
						   isSourceShared,
						   isTargetShared,
						   sourceActivityId,
						   destActivityId, false);
						} catch (Exception e) {
							// The trimmed message is tested with both equalsIgnoreCase and
							// contains, so the key is also found inside a longer message; any
							// other failure is rethrown to the outer catch.
							if (e instanceof LHException && (e.getMessage().trim()
									.equalsIgnoreCase("MDO_KPI_UPDATE_FAILED") || e
									.getMessage().trim()
									.contains("MDO_KPI_UPDATE_FAILED"))) {
								// rebuild
								askForDropAndRecreateForSharedFileWhileMove(
										sClass, targetFullPath, source, destActivityId,
										isSourceShared, isTargetShared,sourceActivityId);
							} else {
								throw e;
							}
						}
					} else {

						// Folders are moved with true as the last argument and have no rebuild
						// fallback; their failures go straight to the outer catch.
						ContentCatalogUtilities.move(
								"FolderMove", sClass,
								source.getFullPath(), targetFullPath,
								isSourceShared, isTargetShared, sourceActivityId,
								destActivityId,
								true);

					}
				}
			} else if (source.isShared()) {
				// Only the source is shared: destActivityId stays null and isTargetShared is false
				// in the call.
				sourceActivityId = cmAction.getActivityID(source.getFullPath(), null, null); // get
																							// sourceActivityID
				if (!StringUtil.isNullOrEmpty(sourceActivityId)) {
					isSourceShared = true;
					isTargetShared = false;
					if (source.isFile()) {
						try {
						ContentCatalogUtilities.move(
						  "FileMove", sClass,
						  source.getFullPath(),
						  targetFullPath,
						  isSourceShared,
						  isTargetShared,
						  sourceActivityId,
						  destActivityId, false);
						} catch (Exception e) {
							if (e instanceof LHException && (e.getMessage().trim()
									.equalsIgnoreCase("MDO_KPI_UPDATE_FAILED") || e
									.getMessage().trim()
									.contains("MDO_KPI_UPDATE_FAILED"))) {
								// rebuild
								askForDropAndRecreateForSharedFileWhileMove(
										sClass, targetFullPath, source, destActivityId,
										isSourceShared, isTargetShared,sourceActivityId);
							} else {
								throw e;
							}
						}
					} else {

						ContentCatalogUtilities.move(
								"FolderMove", sClass,
								source.getFullPath(), targetFullPath,
								isSourceShared, isTargetShared, sourceActivityId,
								destActivityId,
								true);

					}
				}
			} else if (parentFolder.isShared()) {
				// Only the destination folder is shared: the same parent-state checks apply as in
				// the both-shared route, and sourceActivityId stays null.
				if (("CheckedOutByOthersForCreate")
						.equals(parentFolder.getState())) {
					throw new LHException("PARENT_NOT_SHARED");

				} else if (("CheckedOutForDelete").equals(parentFolder
						.getState())) {
					throw new LHException("PARENT_CHECKED_OUT_FOR_DELETE");
				}

				destActivityId = cmAction.getActivityID(targetFullPath, null, null); // get
																		// destination
																		// activityID
				if (!StringUtil.isNullOrEmpty(destActivityId)) {
					isSourceShared = false;
					isTargetShared = true;

					if (source.isFile()) {
						try {
					    ContentCatalogUtilities.move(
					      "FileMove", sClass,
					      source.getFullPath(),
					      targetFullPath,
					      isSourceShared,
					      isTargetShared,
					      sourceActivityId,
					      destActivityId, false);
						} catch (Exception e) {
							if (e instanceof LHException && (e.getMessage().trim()
									.equalsIgnoreCase("MDO_KPI_UPDATE_FAILED") || e
									.getMessage().trim()
									.contains("MDO_KPI_UPDATE_FAILED"))) {
								// rebuild
								askForDropAndRecreateForSharedFileWhileMove(
										sClass, targetFullPath, source, destActivityId,
										isSourceShared, isTargetShared,sourceActivityId);
							} else {
								throw e;
							}
						}
					} else {

						ContentCatalogUtilities.move(
								"FolderMove", sClass,
								source.getFullPath(), targetFullPath,
								isSourceShared, isTargetShared, sourceActivityId,
								destActivityId,
								true);

					}
				}
			}
		} catch (Exception exe) {
			// Any failure refreshes the parents of both handles, once when they share a parent, so
			// the tree reflects whatever the server already changed, and then the exception is
			// rethrown.
			if (source.getParentFullPath().equals(target.getParentFullPath())) {
				FileBrowser.refreshNode(source.getParentFullPath());
			} else {
				FileBrowser.refreshNode(source.getParentFullPath());
				FileBrowser.refreshNode(target.getParentFullPath());
			}
			throw exe;
		}
		// Cached entries are dropped so that later opens reload from the server. For a file, this
		// is the entry at the new name and class plus the entry for the source handle; for a
		// folder, everything under the destination path and under the source's parent.
		if(source.isFile()){
			FileHolder.getInstance().removeFile(FileHolder.getInstance().indexOf(FileConstants.getFileName(targetFullPath), sClass));
			FileHolder.getInstance().removeFile(FileHolder.getInstance().indexOf((AbstractFileInfo)source));
	    }else{
	    	FileHolder.getInstance().removeAllSubFiles(targetFullPath);
	    	FileHolder.getInstance().removeAllSubFiles(source.getParentFullPath());
	    }
	}
	
	/**
	 * Builds the destination, refuses meta paths and resolves clashes the same way as the
	 * handle-based move. Only the target's Deployed state is checked, and the route depends only
	 * on whether the destination folder is shared, since the source stays where it is.
	 */
	public static void doCopy(WorkbenchHandle source, WorkbenchHandle target) throws Exception{
		String sClass = null;
		String targetFullPath = null;
		WorkbenchFolder parentFolder = null;
		if(target.isFile()){
			targetFullPath = ((AbstractFileInfo)target).getParentFullPath();
			parentFolder = ((AbstractFileInfo)target).getFolder();
		}else{
			targetFullPath= target.getFullPath();
			parentFolder = (WorkbenchFolder)target;
			sClass = null;
		}
		targetFullPath = FileConstants.getFullPath(targetFullPath, source.getName());
		if (Path.isMetaPath(targetFullPath.split("/"))) {
			throw new LHException("PASTE_NOT_ALLOWED_ON_META_FOLDER_AND_RESOURCES");
		}
		
		if (source.isFile()) {
			sClass = ((AbstractFileInfo) source).getClassType();
			int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), sClass, targetFullPath);
			targetFullPath = FileConstants.checkName(sClass, targetFullPath);
			if(exists != 0){
				if(!source.isFile() && exists == 2){
					throw new LHException("FOLDER_EXISTS", FileConstants.getFileName(targetFullPath));
				}else if(source.isFile() && exists == 1){
					if(ClientCatalogUtilities.FileWithSameExtensionExists(HostConnection.getServiceConnection(), sClass, targetFullPath)){
						targetFullPath = WorkbenchUtils.checkExistsAndRename(sClass, targetFullPath);
					}else{
						if(!Path.isWebPath(targetFullPath.split("/")) && !Path.isMetaPath(targetFullPath.split("/"))){
							if(exists == 1){
								throw new LHException("DIFFERENT_TYPE_FILE_ALREADY_EXISTS");
							}
						}
					}
				}
			}
		} else {
			WorkbenchFolder folder = (WorkbenchFolder) source;
			if (folder.isProject()) {
				throw new LHException("SRC_PATH_IS_PROJECT");
			}
			sClass = null;
			targetFullPath = WorkbenchUtils.checkExistsAndRename(sClass, targetFullPath);
		}
		
		if ("Deployed".equals(target.getState())) {
			throw new LHException("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");
		}
		

		// Unshared destination: plain catalog copy with false and an empty table name as the last
		// two arguments.
		if (!parentFolder.isShared()) {
			try {
				ClientCatalogUtilities.CopyObject(
						HostConnection.getServiceConnection(), source.isFile(),
						sClass,
						source.getFullPath(), targetFullPath, false, "");
			} catch (Exception e) {
				// Here only an exact MDO_KPI_UPDATE_FAILED message, ignoring case and outer
				// spaces, leads to the rebuild prompt; the shared routes also accept the key
				// inside a longer message.
				if (e instanceof LHException && e.getMessage().trim().equalsIgnoreCase("MDO_KPI_UPDATE_FAILED")) {
					// rebuild
					askForDropAndRecreateForLocalFile(sClass, targetFullPath, source);
				} else if (e instanceof LHException && e.getMessage().trim().equalsIgnoreCase("TABLE_ALREADY_EXISTS_DB_DUMMY_MSG")) {
					// When the server reports that the table already exists, the user may enter a
					// custom table name and the copy is repeated with it. Cancelling this dialog
					// leaves nothing copied, and the method goes on to the cache cleanup without
					// an error.
					KPICustomTableNameDialog dialog = new KPICustomTableNameDialog(null);
					dialog.show();
					if (dialog.wasOKPressed()) {
						String customTableName = dialog.getTableName();
					ClientCatalogUtilities.CopyObject(
							HostConnection.getServiceConnection(), source.isFile(),
							sClass,
							source.getFullPath(), targetFullPath, false, customTableName);
					}
				} else {
					throw e;
				}
			}
		}else if (parentFolder.isShared()) {
			try{
			// The parent-state checks sit inside the try, but they throw LHException, so the catch
			// below handles them only if LHException is a ContentManagementException.
			if (("CheckedOutByOthersForCreate")
					.equals(parentFolder.getState())) {
				throw new LHException("PARENT_NOT_SHARED");

			} else if (("CheckedOutForDelete").equals(parentFolder
					.getState())) {
				throw new LHException("PARENT_CHECKED_OUT_FOR_DELETE");
			}

			ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
			// The activity ID is looked up for the target handle's own path, not for the computed
			// destination path as the move does.
			String targetActivityId = cmAction.getActivityID(target.getFullPath(), null, null); // get
																	// destination
																	// activityID
			if (!StringUtil.isNullOrEmpty(targetActivityId)) {
				// As in the move, files copy with false as the last argument and fall back to the
				// rebuild helper, while folders copy with true and have no fallback.
				if (source.isFile()) {
					try {
					ContentCatalogUtilities.copy(
					  "FileCopy", sClass,
					  source.getFullPath(),
					  targetFullPath,
					  targetActivityId, false);
					} catch (Exception e) {
						if (e instanceof LHException && (e.getMessage().trim()
								.equalsIgnoreCase("MDO_KPI_UPDATE_FAILED") || e
								.getMessage().trim()
								.contains("MDO_KPI_UPDATE_FAILED"))) {
							// rebuild
							askForDropAndRecreateForSharedFileWhileCopy(
									sClass, targetFullPath, source, targetActivityId);
						} else {
							throw e;
						}
					}
				} else {

					ContentCatalogUtilities.copy(
							"FolderCopy", sClass,
							source.getFullPath(), targetFullPath,
							targetActivityId,
							true);

				}
			}
			}catch(ContentManagementException exe){
				// Only a ContentManagementException refreshes the target's parent before being
				// rethrown; other exceptions propagate without a refresh.
				FileBrowser.refreshNode(target.getParentFullPath());
				throw exe;
			}
		}
		// Only cached entries for the new copy are dropped; the source is unchanged, so its entry
		// is kept.
		if(source.isFile()){
		FileHolder.getInstance().removeFile(FileHolder.getInstance().indexOf(FileConstants.getFileName(targetFullPath), sClass));
        }else{
        	FileHolder.getInstance().removeAllSubFiles(targetFullPath);
        }
	}
	
	/**
	 * Handles a failed local copy of a KPI or MDO definition. It loads the source definition when
	 * Exists reports 1 for it, loads the object now at the destination, and shows their
	 * column-mapping conflicts. On OK it repeats the copy with true as the sixth argument. For any
	 * other class nothing further happens.
	 */
	private static void askForDropAndRecreateForLocalFile(String sClass, String targetFullPath, WorkbenchHandle source) throws Exception
	{
		if (source.isFile()) {
			// originalFile is filled only for KPI and MDOPersistentDefinition classes; for
			// MDOJoinedDefinition, or when the source is not found, null is passed to
			// checkColumnMappings.
			MDODefinition originalFile = null;
			int exists = ClientCatalogUtilities.Exists(WorkbenchFrame.getServiceConnection(), sClass, source.getFullPath());
			if(exists == 1){
				Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), 
		        		 sClass, source.getFullPath());
				if(FileConstants.isKPI(sClass)){
					originalFile = KPIUtilities.xmlToDefinition(doc);
				}else if(sClass.equalsIgnoreCase("MDOPersistentDefinition")){
					originalFile = MDOUtilities.xmlToDefinition(doc);
				}
			}
			if(FileConstants.isKPI(sClass)){
				// The comparison side is read from targetFullPath, the object that the failed copy
				// left at the destination.
				KPIDefinition definition = KPIUtilities.xmlToDefinition(
		        		ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(),  sClass, targetFullPath));
		    	MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), 
		    			  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
		    	MDOConflictsInfo info = KPIUtilities.checkColumnMappings((KPIDefinition)originalFile, definition);
		    	
		    	dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
		    	
		    	dialog.populate(info);
		    	dialog.setVisible(true);
		    	
		    	int result = dialog.getResult();
		    	// Only OK continues; No, closing the dialog or any other result cancels with
		    	// CancelActionException and skips the repeated copy.
		    	switch (result) {
		            case JOptionPane.OK_OPTION:
		            	break;
		              
		            case JOptionPane.NO_OPTION: 
		              
		              throw new CancelActionException();
		            default: 
		            	throw new CancelActionException();
		        }
		    	// The repeat uses the same source, class and destination as the first attempt,
		    	// changing only the flag to true.
		    	ClientCatalogUtilities.CopyObject(
						HostConnection.getServiceConnection(), source.isFile(),
						sClass,
						source.getFullPath(), targetFullPath, true, "");
				
			}else if(sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")){
				MDODefinition definition = MDOUtilities.xmlToDefinition(
	            		ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), 
	            		sClass, targetFullPath));
	        	MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), 
	          			  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
	        	// The trailing false is passed to MDOUtilities.checkColumnMappings; the KPI branch
	        	// uses the two-argument KPIUtilities version.
	        	MDOConflictsInfo info = MDOUtilities.checkColumnMappings(originalFile, definition,false);
	        	
	        	dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
	        	
	        	dialog.populate(info);
	        	dialog.setVisible(true);
	        	
	        	int result = dialog.getResult();
	        	switch (result) {
		            case JOptionPane.OK_OPTION:
		            	break;
		              
		            case JOptionPane.NO_OPTION: 
		            default: 
		            	throw new CancelActionException();
		        }
	        	ClientCatalogUtilities.CopyObject(
						HostConnection.getServiceConnection(), source.isFile(),
						sClass,
						source.getFullPath(), targetFullPath, true, "");
			}
		}
	}
	/**
	 * Shared counterpart for copy. If Exists returns 0 for the destination, the copy is repeated
	 * at once with true and no dialog. Otherwise the same KPI or MDO conflicts dialog decides
	 * whether to repeat it with the target activity ID.
	 */
	private static void askForDropAndRecreateForSharedFileWhileCopy(String sClass, String targetFullPath, WorkbenchHandle source, String targetActivityId) throws Exception
	{
		if (source.isFile()) {
			MDODefinition originalFile = null;
			int exists = ClientCatalogUtilities.Exists(WorkbenchFrame.getServiceConnection(), sClass, source.getFullPath());
			if(exists == 1){
				Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), 
		        		 sClass, source.getFullPath());
				if(FileConstants.isKPI(sClass)){
					originalFile = KPIUtilities.xmlToDefinition(doc);
				}else if(sClass.equalsIgnoreCase("MDOPersistentDefinition")){
					originalFile = MDOUtilities.xmlToDefinition(doc);
				}
			}
			int targetFileExists = ClientCatalogUtilities.Exists(WorkbenchFrame.getServiceConnection(), sClass, targetFullPath);
			// A zero result means the failed copy left nothing at the destination, so there is no
			// target definition to compare and the repeat needs no confirmation.
			if(0 == targetFileExists){
				ContentCatalogUtilities.copy(
					  "FileCopy", sClass,
					  source.getFullPath(),
					  targetFullPath,
					  targetActivityId, true);
			}else if(FileConstants.isKPI(sClass)){
				KPIDefinition definition = KPIUtilities.xmlToDefinition(
		        		ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(),  sClass, targetFullPath));
		    	MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), 
		    			  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
		    	MDOConflictsInfo info = KPIUtilities.checkColumnMappings((KPIDefinition)originalFile, definition);
		    	
		    	dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
		    	
		    	dialog.populate(info);
		    	dialog.setVisible(true);
		    	
		    	int result = dialog.getResult();
		    	switch (result) {
		            case JOptionPane.OK_OPTION:
		            	break;
		              
		            case JOptionPane.NO_OPTION: 
		              
		              throw new CancelActionException();
		            default: 
		            	throw new CancelActionException();
		        }
		    	// The repeat reuses targetActivityId from the caller, so it is recorded under the
		    	// same activity as the failed attempt.
		    	ContentCatalogUtilities.copy(
		  				  "FileCopy", sClass,
		  				  source.getFullPath(),
		  				  targetFullPath,
		  				  targetActivityId, true);
				
			}else if(sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")){
				MDODefinition definition = MDOUtilities.xmlToDefinition(
	            		ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), 
	            		sClass, targetFullPath));
	        	MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), 
	          			  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
	        	MDOConflictsInfo info = MDOUtilities.checkColumnMappings(originalFile, definition,false);
	        	
	        	dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
	        	
	        	dialog.populate(info);
	        	dialog.setVisible(true);
	        	
	        	int result = dialog.getResult();
	        	switch (result) {
		            case JOptionPane.OK_OPTION:
		            	break;
		              
		            case JOptionPane.NO_OPTION: 
		            default: 
		            	throw new CancelActionException();
		        }
	        	ContentCatalogUtilities.copy(
	  				  "FileCopy", sClass,
	  				  source.getFullPath(),
	  				  targetFullPath,
	  				  targetActivityId, true);
			}
		}
	}
	
	
	/**
	 * Shared counterpart for move. For KPI and the two MDO classes it always shows the conflicts
	 * dialog. On OK it repeats the move with the caller's sharing flags and activity IDs and true
	 * as the last argument. Unlike the copy helper, it does not first test whether the destination
	 * is empty.
	 */
	private static void askForDropAndRecreateForSharedFileWhileMove(String sClass, String targetFullPath, WorkbenchHandle source, String destActivityId, boolean isSourceShared,
			 boolean isTargetShared,String sourceActivityId) throws Exception
	{
		if (source.isFile()) {
			MDODefinition originalFile = null;
			// The source is still read from its old path, because the failed move has not removed
			// it when this runs.
			int exists = ClientCatalogUtilities.Exists(WorkbenchFrame.getServiceConnection(), sClass, source.getFullPath());
			if(exists == 1){
				Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), 
		        		 sClass, source.getFullPath());
				if(FileConstants.isKPI(sClass)){
					originalFile = KPIUtilities.xmlToDefinition(doc);
				}else if(sClass.equalsIgnoreCase("MDOPersistentDefinition")){
					originalFile = MDOUtilities.xmlToDefinition(doc);
				}
			}
			if(FileConstants.isKPI(sClass)){
				KPIDefinition definition = KPIUtilities.xmlToDefinition(
		        		ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(),  sClass, targetFullPath));
		    	MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), 
		    			  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
		    	MDOConflictsInfo info = KPIUtilities.checkColumnMappings((KPIDefinition)originalFile, definition);
		    	
		    	dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
		    	
		    	dialog.populate(info);
		    	dialog.setVisible(true);
		    	
		    	int result = dialog.getResult();
		    	switch (result) {
		            case JOptionPane.OK_OPTION:
		            	break;
		              
		            case JOptionPane.NO_OPTION: 
		              
		              throw new CancelActionException();
		            default: 
		            	throw new CancelActionException();
		        }
		    	// Passing the caller's flags and IDs unchanged makes the retry take the same
		    	// shared or unshared route as the failed attempt.
		    	ContentCatalogUtilities.move(
						  "FileMove", sClass,
						  source.getFullPath(),
						  targetFullPath,
						  isSourceShared,
						  isTargetShared,
						  sourceActivityId,
						  destActivityId, true);
				
			}else if(sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")){
				MDODefinition definition = MDOUtilities.xmlToDefinition(
	            		ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), 
	            		sClass, targetFullPath));
	        	MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), 
	          			  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
	        	MDOConflictsInfo info = MDOUtilities.checkColumnMappings(originalFile, definition,false);
	        	
	        	dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
	        	
	        	dialog.populate(info);
	        	dialog.setVisible(true);
	        	
	        	int result = dialog.getResult();
	        	// As in the KPI branch, only OK leads to the repeated move; every other dialog
	        	// result throws CancelActionException.
	        	switch (result) {
		            case JOptionPane.OK_OPTION:
		            	break;
		              
		            case JOptionPane.NO_OPTION: 
		            default: 
		            	throw new CancelActionException();
		        }
	        	// A CancelActionException thrown above skips this call, so the caller's FileHolder
	        	// cleanup does not run either.
	        	ContentCatalogUtilities.move(
						  "FileMove", sClass,
						  source.getFullPath(),
						  targetFullPath,
						  isSourceShared,
						  isTargetShared,
						  sourceActivityId,
						  destActivityId, true);
			}
		}
	}
}
