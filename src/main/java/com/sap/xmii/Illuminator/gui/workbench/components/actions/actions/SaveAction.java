/*
 * Saves the selected loaded files, either in place or under a new name. doWork first gathers pairs
 * of file and target name, asking for a name through dialogs for Save As or for untitled files. It
 * then hands the list to a worker whose construct saves each pair and whose finished callback
 * calls finish. construct builds up four sets of state: old/new handle pairs, folders to refresh,
 * web folders to blow out, and the last file handled. finish applies them in that order. A save
 * under a new name below a shared parent goes through content management with an activity ID, and
 * an in-place save is refused when the file is read-only or locked in the web IDE.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MDOFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MetaFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WebFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SimpleSaveDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Action that "Saves" a workbench handle
 * 
 * @see com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo#save()
 * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.SaveAsAction
 */
public class SaveAction extends IWorkbenchAction {

    /**
     * Saves a workbench handle ("Save as")
     * 
     * @param handle
     *            - the old handle
     * @param newFileName
     *            - the workbench path to save the file at
     * @return newHandle - the saved handle
     * @throws Exception
     */
    public static AbstractFileInfo saveAs(WorkbenchHandle handle, String newFileName) throws Exception {
        // This turns the hourglass on, and askForNewFileName turns it off before it shows a
        // dialog.
        GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
        handle.getFullPath();

        if (handle.isFile()) {
            AbstractFileInfo file = (AbstractFileInfo) handle;

            // For MDO definitions, only an untitled file skips the dataset-name prompt, and an
            // existing one is asked again.
            if (file instanceof MDODefinitionInfo) {
                if (file.isUntitled()) {
                    ((MDODefinitionInfo) file).setAskForDatasetName(false);
                } else {
                    ((MDODefinitionInfo) file).setAskForDatasetName(true);
                }
            }
            // The path returned by file.saveAs replaces the requested name. It is then used to
            // build a new handle with the same type and subtype, which is loaded before being
            // returned.
            newFileName = file.saveAs(newFileName);
            AbstractFileInfo newFile = FileInfoFactory.getFileObject(newFileName, file.getType(), file.getSubType());
            newFile.load();
            return newFile;
        }
        // Folders are not saved, so null is returned.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction#doWork()
     */
    protected boolean doWork() throws Exception {
        if (workHandles == null)
            throw new EndActionException("No files found");
        if (HostConnection.isReadOnly())
            throw new LHException("READONLY_ACCESS_ERROR");

        // Each entry is an Object[] holding the file handle and its target full name. The worker
        // compares that name with the file's full name to choose between an in-place save and a
        // save under a new name.
        final Collection toBeSavedSet = new ArrayList();

        int n = workHandles.length;

        for (int i = 0; i < n; i++) {
            if (workHandles[i].isFile()) {
                AbstractFileInfo fileHandle = (AbstractFileInfo) workHandles[i];
                // Only loaded files are considered, and unloaded selections are skipped with no
                // message.
                if (fileHandle.isLoaded()) {
                    // Save As always asks for a name. Plain Save asks only for untitled files and
                    // otherwise reuses the current full name, which leads to an in-place save. If
                    // a dialog throws CancelActionException, it leaves doWork before the worker
                    // starts, so nothing is saved.
                    if (this instanceof SaveAsAction) {
                        String filename = askForNewFileName(this, fileHandle);
                        if (filename != null)
                            toBeSavedSet.add(new Object[] { fileHandle, filename });
                    } else {
                        if (fileHandle.isUntitled()) {
                            String filename = askForNewFileName(this, fileHandle);
                            if (filename != null)
                            	toBeSavedSet.add(new Object[] { fileHandle, filename });
                        } else {
                        	toBeSavedSet.add(new Object[] { fileHandle, fileHandle.getFullName() });
                        }
                    }
                }
            }
        }

        IWorkbenchAction.ActionThreadCreator saveWorker = new IWorkbenchAction.ActionThreadCreator() {

            // These fields hold the state of one run, which construct fills in and finished passes
            // on to finish.
            Collection blowoutFolderSet = new HashSet();

            Collection reopenList = new ArrayList();
            
            Collection refreshSet = new HashSet();

            AbstractFileInfo lastFile = null;

            String tFileName = null;

            public Object construct() {
                for (Iterator i = toBeSavedSet.iterator(); i.hasNext();) {
                    // Cancellation is checked before each file, and files already saved are not
                    // undone.
                    if (SaveAction.this.cancelExecution) {
                        interrupt();
                        return null;
                    }

                    Object[] obj = (Object[]) i.next();
                    // This stays empty unless a save sets it, and the length check before the
                    // blowout step relies on that.
                    String targetFolder = "";
                    AbstractFileInfo fileHandle = (AbstractFileInfo) obj[0];
                    String newFileName = (String) obj[1];
                    
                    try {
                        lastFile = fileHandle;
                        boolean isParentShared = false;
                        String state = "Local";
                        AbstractFileInfo newFile = null;
                        
                        // A target name that differs from the current full name means saving under
                        // a new name, and an equal name means an in-place save.
                        if (!newFileName.equals(fileHandle.getFullName())) {
                            tFileName = newFileName;
                            // A temporary folder handle for the target path lets the matching tree
                            // model find the parent. The browser is chosen by the path's area:
                            // web, meta, MDO, or otherwise content.
                            WorkbenchFolder tempFileHandle = new WorkbenchFolder(newFileName);
                            WorkbenchHandle parentHandle = null;

                            if (Path.isWebPath(newFileName.split("/"))) {
                                parentHandle = WebFileBrowser.getInstance().getFileTreeModel().getParentHandle(tempFileHandle);
                            }
                            else if(Path.isMetaPath(newFileName.split("/"))) {
                                parentHandle = MetaFileBrowser.getInstance().getFileTreeModel().getParentHandle(tempFileHandle);
                            }
                            else if(Path.isMDOPath(newFileName.split("/"))) {
                                parentHandle = MDOFileBrowser.getInstance().getFileTreeModel().getParentHandle(tempFileHandle);
                            }
                            else {
                                parentHandle = ContentFileBrowser.getInstance().getFileTreeModel().getParentHandle(tempFileHandle);
                            }
                           
                            // If no parent handle is found, the target is treated as not shared
                            // and its state stays "Local".
                            if (parentHandle != null) {
                                isParentShared = parentHandle.isShared();
                                state = parentHandle.getState();
                            }
                            if (isParentShared) {
                                // A shared parent that is checked out by others for create, or
                                // checked out for delete, refuses the save.
                                if ("CheckedOutByOthersForCreate".equals(state)) {
                                    throw new LHException("PARENT_NOT_SHARED");
                                } else if ("CheckedOutForDelete".equals(state)) {
                                    throw new LHException("PARENT_CHECKED_OUT_FOR_DELETE");
                                }

                                ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
                                String activityId = cmAction.getActivityID(newFileName, null, null);
                                // An empty activity ID cancels the save. The CancelActionException
                                // handler then ends the whole loop, returns the last file and sets
                                // success to true.
                                if (StringUtil.isNullOrEmpty(activityId))
                                    throw new CancelActionException();

                                newFile = SaveAction.saveAs(fileHandle, newFileName);
                                // The file is saved before it is shared. If sharing fails, the new
                                // file is still marked SharedLocal and queued for reopen and
                                // refresh, and the exception is rethrown so the error gets
                                // reported.
                                try {
                                    cmAction.share(new WorkbenchHandle[] { newFile }, activityId);
                                    // After a successful share, the new file is marked as checked
                                    // out for create by the current user, writable and shared.
                                    newFile.setState("CheckedOutForCreate");
                                    newFile.setReadOnly(false);
                                    newFile.setShared(true);
                                    newFile.setCheckedOutBy(HostConnection.getUserName());
                                } catch (ContentManagementException cmEx) {
                                	newFile.setState("SharedLocal") ;
                                    targetFolder = FileConstants.getPath(newFile.getFullPath());
                                    refreshSet.add(targetFolder);
                                    lastFile = newFile;
                                    reopenList.add(new AbstractFileInfo[] { fileHandle, newFile });
                                    throw cmEx;
                                }
                            } else {
                               // An unshared parent in the Deployed state refuses the save.
                               if ("Deployed".equals(state)) {
                                  throw new LHException("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");
                               }
                                newFile = SaveAction.saveAs(fileHandle, newFileName);

                            }
                            // The saved file's folder is queued for refresh, and the old/new pair
                            // is queued so that finish swaps the holder entry.
                            targetFolder = FileConstants.getPath(newFile.getFullPath());
                            refreshSet.add(targetFolder);
                            lastFile = newFile;
                            reopenList.add(new AbstractFileInfo[] { fileHandle, newFile });
                            SaveAction.this.addMessage(newFileName + " saved successfully.");
                        } else {
                            lastFile = fileHandle;
                            tFileName = fileHandle.getFileName();
                            // The web IDE lock check runs before the read-only check, and either
                            // one refuses the in-place save.
                            String lockedUserName = getLockedUserNameOfWebIDE(fileHandle);
                            if (lockedUserName != null) {
                                throw new Exception(Workbench.getLocalizer().getMessage(
                                        "FILE_LOCKED") + " " + lockedUserName);
                            }
                            else{
                                if(fileHandle.isReadOnly()) {
                                    throw new LHException("RESOURCE_IS_READONLY");
                                }
                                fileHandle.save();
                            }

                            SaveAction.this.addMessage(fileHandle.getFileName() + " saved successfully.");
                            targetFolder = FileConstants.getPath(fileHandle.getFullPath());
                        }
                        // This line is reached only when no exception was thrown, and it clears
                        // the change flag on the original handle in both branches.
                        fileHandle.setHasChanges(false);
                        // Only web-path folders are queued for Blowout. After a failed share,
                        // targetFolder is set, but the rethrown exception skips this step.
                        if (targetFolder.length() > 0 && Path.isWebPath(targetFolder.split("/"))) {
                            blowoutFolderSet.add(targetFolder);
                        }
                    } catch (CancelActionException e) {
                        SaveAction.this.success = true;
                        return lastFile;
                    } catch (LHException e) {
                        e.setLocale(Workbench.getLocalizer().getLocale());
                        String errorMessage = e.getLocalizedMessage();
                        // The error is recorded for this file with tFileName in the message,
                        // success is set to false, and the loop goes on to the next file.
                        SaveAction.this.addErrorMessage(Workbench.getLocalizer().getError("ERROR_ON_SAVE", tFileName + ": " + errorMessage), e);
                        SaveAction.this.success = false;
                    } catch (Throwable e) {
                        String errorMessage = e.getLocalizedMessage();
                        SaveAction.this.addErrorMessage(Workbench.getLocalizer().getError("ERROR_ON_SAVE", tFileName + ": " + errorMessage), e);
                        SaveAction.this.success = false;
                    }
                }
                return null;
            }

            // Returns the lock holder's name only when the file has an html, js or irpt extension
            // in any letter case, the host reports ReadOnly as "true", and LockedUsername is not
            // empty. For example, 'page.HTML' locked by a user returns that user's name, while
            // 'README' has no dot and returns null. A failure while reading the properties is
            // logged and treated as no lock.
            private String getLockedUserNameOfWebIDE(AbstractFileInfo fileHandle) {
                try {
                    Map<String, String> propMap = ClientCatalogUtilities.GetFileProperties(HostConnection.getServiceConnection(), fileHandle.getFullName());
                    String lockedUserName = propMap.get("LockedUsername");
                    String isReadOnly = propMap.get("ReadOnly");
                    String fileName = fileHandle.getFileName();
                    int indexOfDot = fileName.lastIndexOf(".");
                    if(indexOfDot == -1) {
                        return null;
                    }
                    String fileExtension = fileName.substring(indexOfDot + 1, fileName.length());
                    if ((StringUtil.equals(fileExtension, "html", true) || StringUtil.equals(fileExtension, "js", true) || StringUtil.equals(fileExtension, "irpt", true)) && StringUtil.equals("true", isReadOnly) && !StringUtil.isEmpty(lockedUserName)) {
                        return lockedUserName;
                    }
                } catch (Exception e) {
                    ConsoleLogger.error("Web ide lock release error", e);
                }
                return null;
            }

            public void finished() {
            	SaveAction.this.finish(reopenList, lastFile, blowoutFolderSet, refreshSet);
            }
        };
        // The hourglass is turned on again, because askForNewFileName may have turned it off while
        // showing dialogs.
        GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
        saveWorker.start();
        return success;
    }
    


    /**
     * Applies the worker's results. Each old/new pair replaces the old handle in the holder,
     * lastFile becomes current, the queued folders are refreshed in the tree, and each web folder
     * is blown out on the host. A Blowout failure is logged and stops the remaining blowouts, but
     * super.finish still runs.
     */
    public void finish(Collection reopenList, AbstractFileInfo lastFile, Collection blowoutFolderSet, Collection refreshSet) {

        for (Iterator i = reopenList.iterator(); i.hasNext();) {
            AbstractFileInfo[] files = (AbstractFileInfo[]) i.next();
            FileHolder.getInstance().replaceFile(files[0], files[1]);
        }
        FileHolder.getInstance().setCurrentFile(lastFile);
        
        for (Iterator i = refreshSet.iterator() ; i.hasNext(); ) {
            String handle = (String)i.next();
            FileBrowser.refreshNode(handle);
        }
        
        try {
            for (Iterator i = blowoutFolderSet.iterator(); i.hasNext();) {
                String targetFolder = (String) i.next();
                ClientCatalogUtilities.Blowout(WorkbenchFrame.getServiceConnection(), targetFolder);
            }
        } catch (Exception ex) {
            ConsoleLogger.error("Blowout Error", ex);
        }
        super.finish();
    }

    /**
     * Returns the display name of the action ("Save")
     */
    public String getDisplayClassName() {
        // The display name is the localized "Save" label.
        return Workbench.getLocalizer().getLabel("XBUT_SAVE");
    }

    /**
     * Returns the full target path for saving fileHandle. It throws CancelActionException when the
     * user cancels and LHException when a name is invalid. The simple name dialog is used only for
     * plain Save with at most one selected folder and a known target folder, and otherwise the
     * ObjectSelectionDialog lets the user pick both path and name.
     */
    public static String askForNewFileName(IWorkbenchAction sourceAction, AbstractFileInfo fileHandle) throws Exception{      
        WorkbenchFolder sourceFolder = fileHandle.getFolder();
        String targetFolder = "";
        String oldFileName = fileHandle.getFileName();
        boolean showSaveAsDialog = false;
        List selectedFolders = FileBrowser.getInstance().getSelectedFolders();

        if (sourceAction == null || sourceAction instanceof SaveAsAction || selectedFolders.size() > 1) {
            showSaveAsDialog = true;
        }
        // The target folder is the file's folder path. If that folder is missing or its path is
        // empty, the file's original folder is used instead.
        if (sourceFolder != null && sourceFolder.FolderPath != null && sourceFolder.FolderPath.length() != 0) {
            targetFolder = sourceFolder.FolderPath;
        } else {
            WorkbenchFolder selectedFolder = fileHandle.getOriginalFolder();
            if (selectedFolder != null) {
                targetFolder = selectedFolder.FolderPath;
            }
        }
        // The hourglass is turned off before any dialog appears, and doWork and saveAs turn it
        // back on later.
        GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
        String newFileName = null;

        if (!showSaveAsDialog && targetFolder != null && targetFolder.length() != 0) {
            // Files in a meta folder skip the dialog, and the target becomes the folder path plus
            // the current file name. For example, '/P/Meta' and 'a.xml' give '/P/Meta/a.xml'. The
            // handle's full name is then reset to the bare file name.
            if(fileHandle.getFolder() != null && fileHandle.getFolder().isMetaFolder()) {
                if(!targetFolder.endsWith("/")) {
                    targetFolder += "/";
                }
                newFileName = targetFolder + fileHandle.getFileName();
                fileHandle.setFullName(fileHandle.getFileName());
            }
            else {
                String userSelectedName = null;
                SimpleSaveDialog saveDialog = new SimpleSaveDialog(WorkbenchFrame.getInstance(), fileHandle, targetFolder);
                saveDialog.show();
                if (saveDialog.wasOKPressed()) {
                    userSelectedName = saveDialog.getTargetName();
                }
                // Closing the dialog without OK leaves the name null, which cancels the action.
                if (userSelectedName == null)
                    throw new CancelActionException();
                if (!com.sap.xmii.system.FileManager.validateFileName(userSelectedName))
                    throw new LHException("INVALID_HANDLE_NAME");

                if (!targetFolder.endsWith("/"))
                    targetFolder = targetFolder + "/";
                newFileName = targetFolder + userSelectedName;
            }
            // Both simple branches must produce a path that contains '/', which means it includes
            // a folder part.
            if (newFileName == null || newFileName.indexOf("/") == -1)
                throw new LHException("INVALID_HANDLE_NAME");
        } else {
            ObjectSelectionDialog dialog = null;
            dialog = new ObjectSelectionDialog(
            WorkbenchFrame.getInstance(),
            Workbench.getLocalizer().getLabel("XMIT_SAVEAS") + " - "+ oldFileName, 
            fileHandle, 
            targetFolder, 
            true);
            dialog.show();
            if (!dialog.wasOKPressed())
                throw new CancelActionException();

            newFileName = dialog.getSelectedFullPath();

            // The full path chosen in ObjectSelectionDialog is validated as a whole, not just the
            // file name.
            if (!com.sap.xmii.system.FileManager.validateFileName(newFileName))
                throw new LHException("INVALID_HANDLE_NAME");
        }
        return newFileName;
    }
}
