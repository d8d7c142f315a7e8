/*
 * Deletes the handles selected for this action from the server and updates the workbench. doWork
 * checks for a selection and a writable connection, then confirms a single handle or lets the user
 * pick entries in a batch dialog. It then starts a background ActionThreadCreator. That worker's
 * construct() vets each handle and builds two parallel comma-separated lists of class types and
 * full paths, which it sends in one delete call. finished() passes the result to finish(), which
 * removes deleted entries from FileHolder and refreshes the file tree, or calls cancel() when
 * construct() returned null.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.DisplayDetailDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DeleteAction extends IWorkbenchAction {

    public DeleteAction() {
        putValue(NAME, Workbench.getLocalizer().getLabel("XMIT_DELETE"));
        // The accelerator is D combined with the platform's menu shortcut modifier, taken from the
        // default AWT toolkit.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }


    /**
     * Returns the current value of success; the server deletion runs later on the worker started
     * at the end of this method.
     */
    protected boolean doWork() throws Exception {
        final Localizer localizer = Workbench.getLocalizer();

        // A null handle array means nothing is selected, so the action stops before any dialog is
        // shown.
        if (workHandles == null) {
            throw new ErrorActionException(localizer.getMessage("CANNOT_DELETE_BLANK"));
        }

        // A read-only connection is refused before the user is asked to confirm anything.
        if (HostConnection.isReadOnly()) {
            throw new ErrorActionException(localizer.getMessage("READONLY_ACCESS_ERROR"));
        }
        WorkbenchFrame.getStatusBar().refreshLayout(true);

        // Holds the handles the user agreed to delete; it stays empty when the user declines, and
        // the worker then makes no delete call.
        Collection cToDelete = new ArrayList();
        if (workHandles.length == 1) {
            WorkbenchHandle handle = workHandles[0];
            String message = "";
            // The confirmation text depends on the handle kind: a loaded file, a file only in the
            // tree, a project or a plain folder. Any non-file handle is cast to WorkbenchFolder.
            if (handle.isFile()) {
                if ((((AbstractFileInfo)handle).isLoaded())) {
                    message = "DELETE_LOADED_FILE_CONFIRMATION";
                } else {
                    message = "DELETE_FILE_TREE_FILE_CONFIRMATION"; // Change message for deleting file
                }
            } else {
                WorkbenchFolder folder = (WorkbenchFolder) workHandles[0];
                if (folder.isProject()) {    // Change message for deleting project
                    message = "DELETE_FILE_TREE_PROJECT_CONFIRMATION";
                } else {
                    message = "DELETE_FILE_TREE_FOLDER_CONFIRMATION"; // Change message for deleting folder
                }
            }
            int confirmResult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage(message, new Object[]{handle.getName()}), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // In JOptionPane, YES_OPTION and OK_OPTION share the value 0, so answering Yes adds
            // the handle.
            if (confirmResult == JOptionPane.OK_OPTION) {
                cToDelete.add(handle);
            }
        } else {
            // With several handles, the batch dialog lets the user uncheck entries, and only the
            // handles left selected are collected.
            BatchFilesDialog bdialog = new BatchFilesDialog(Workbench.getLocalizer().getLabel("XTIT_DELETE"), Workbench.getLocalizer().getMessage("XMSG_MARK_DELETE_FILES"), workHandles, BatchFilesPanel.DELETE);
            bdialog.show();
            if (bdialog.wasOKPressed()) {
                Collection selectedFiles = bdialog.getSelectedHandles();
                cToDelete.addAll(selectedFiles);
            }
        }
        // A cancel raised during the dialogs ends the action before the worker is created.
        if (cancelExecution) {
            throw new CancelActionException();
        }

        ThreadCreator deleter = new ActionThreadCreator() {
            public Object construct() {
                boolean refreshAll = false;
                // cDeletedFiles collects file handles and folder path strings. cRefresh collects
                // parent handles, and being a set it refreshes a parent shared by several deleted
                // entries only once.
                Collection cDeletedFiles = new HashSet(), cRefresh = new HashSet();
                StringBuffer classListString = new StringBuffer();
                StringBuffer objString = new StringBuffer();
                String dbresult = null;
                try {
                    // count is the number of entries already written to the lists, and it decides
                    // when a "," separator is needed.
                    int count = 0;
                    if (cToDelete.size() > 0) {
                        for (java.util.Iterator i = cToDelete.iterator(); i.hasNext();) {
                            WorkbenchHandle handle = (WorkbenchHandle) i.next();
                            // Checked before each handle, so a cancel stops the loop between
                            // server checks and ends the action without performing any
                            // deletion.
                            if (cancelExecution) {
                                this.interrupt();
                                return null;
                            }

                            //Deployed resources cannot be deleted: report and skip them
                            if ("Deployed".equals(handle.getState())) {
                                // A deployed handle is reported and skipped; it adds no list entry
                                // and does not raise count.
                                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("CANNOT_DELETE_DEPLOYED_RESOURCE"));
                                continue;
                            }

                            // Any LHException thrown in this loop jumps to the general catch
                            // below. Because the server delete call comes after the loop, one
                            // rejected handle stops the whole batch before anything is deleted.
                            if (!handle.isFile()) {

                                WorkbenchFolder folder = (WorkbenchFolder) handle;
                                if (handle.isShared()) {
                                    throw new LHException("CANNOT_DELETE_SHARED_RESOURCE_DIRECTLY");
                                } else if (folder.isWebFolder() && (!folder.isProject()) && (!folder.ParentFolderPath.contains("/")) && (folder.FolderName.equals("WEB"))) {           //catch WEB location trying to be deleted
                                    throw new LHException("CANNOT_DELETE_WEB_FOLDER");
                                } else if (folder.isMetaFolder() && (!folder.isProject()) && (folder.FolderName.equals("META-INF"))) {           //catch META-INF location trying to be deleted
                                    throw new LHException("CANNOT_DELETE_META_FOLDER");
                                } else if (folder.isMDOFolder() && (!folder.isProject()) && (folder.FolderName.equals("MIIOBJ"))) {            //catch MDO location trying to be deleted
                                    throw new LHException("CANNOT_DELETE_MDO_FOLDER");
                                }
                                //catch Bundles location trying to be deleted
                                else if (folder.isMetaFolder() && (!folder.isProject()) && (folder.FolderName.equals("Bundles"))) {
                                    throw new LHException("CANNOT_DELETE_META_BUNDLES_FOLDER");
                                }
                                //catch Profiles location trying to be deleted
                                else if (folder.isMetaFolder() && (!folder.isProject()) && (folder.FolderName.equals("Profiles"))) {
                                    throw new LHException("CANNOT_DELETE_META_PROFILES_FOLDER");
                                }
                            }
                            //Unsaved files cannot be deleted
                            if (handle.isUntitled()) {
                                throw new LHException("CANNOT_DELETE_UNSAVED_FILE", handle.getName());
                            }

                            // A result of 0 from Exists is treated as the handle being absent on
                            // the server, which aborts the batch.
                            int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), handle);
                            if (exists == 0) {
                                throw new LHException("HANDLE_DOES_NOT_EXIST", handle.getFullPath());
                            }
                            // Example: a file whose class type is Transaction at P/t.trx, followed
                            // by folder P/sub, gives a class list of "Transaction,Folder" and an
                            // object list of "P/t.trx,P/sub".
                            if (count > 0) {                    // separate the entries of the class and object lists with ","
                                classListString.append(",");
                                objString.append(",");
                            }
                            if (handle.isFile()) {//for files, the classType of the handle is added to the list of entries to delete

                                if (handle.isShared()) {
                                    throw new LHException("CANNOT_DELETE_SHARED_RESOURCE_DIRECTLY");
                                }
                                String fullPath = handle.getFullPath(); //Start preventing deletion of default artifacts in META-INF and Bundles folders
                                if (Path.isMetaBundlesPath(fullPath.split("/"))) {                        //checking if it's in META-INF/Bundles
                                    // The default bundle's name is the first path segment plus
                                    // ".properties". For example,
                                    // "Proj/META-INF/Bundles/Proj.properties" gives
                                    // "Proj.properties", and the name comparison ignores case.
                                    String tempDefaultFileName = fullPath.substring(0, fullPath.indexOf("/")) + "." + "properties";
                                    if (handle.getName().equalsIgnoreCase(tempDefaultFileName)) {        //checking if it's the default Resource Bundle
                                        throw new LHException("CANNOT_DELETE_META_BUNDLES_DEFAULT_RESOURCE_BUNDLE_FILE");
                                    }
                                } else if (Path.isMetaPath(fullPath.split("/"))) {                        //checking if it's just in META-INF
                                    // Only the last path segment is compared, without regard to
                                    // case, against the default META-INF file names.
                                    if (fullPath.substring(fullPath.lastIndexOf("/") + 1).equalsIgnoreCase("ProjectInfo.xml")) {        //checking if it's the default ProjectInfo
                                        throw new LHException("CANNOT_DELETE_META_DEFAULT_PROJECTINFO_FILE");
                                    } else if (fullPath.substring(fullPath.lastIndexOf("/") + 1).equalsIgnoreCase("ValueMap.vmap")) {    //checking if it's the default ValueMap
                                        throw new LHException("CANNOT_DELETE_META_DEFAULT_VALUEMAP_FILE");
                                    } else if (fullPath.substring(fullPath.lastIndexOf("/") + 1).equalsIgnoreCase("Roles.xml")) {       //checking if it's the default Roles
                                        throw new LHException("CANNOT_DELETE_META_DEFAULT_ROLES_FILE");
                                    } else if (fullPath.substring(fullPath.lastIndexOf("/") + 1).equalsIgnoreCase("ProjectInfo.xml")) { //checking if it's the default JobConfig
                                        throw new LHException("CANNOT_DELETE_META_JOB_CONFIG_FILE");
                                    }
                                }//Complete preventing deletion of default artifacts in META-INF and Bundles folders

                                // Lists the paths of MDODefinition objects that use this file,
                                // shown one per line. If the user declines, a
                                // CancelActionException ends the worker, and nothing is deleted.
                                List<String> mdoFileUsage = ClientCatalogUtilities.checkFileUsage(HostConnection.getServiceConnection(), handle.getFullPath(), "MDODefinition");
                                if (mdoFileUsage != null && mdoFileUsage.size() > 0) {
                                    final StringBuffer text = new StringBuffer();
                                    for (String filePath : mdoFileUsage) {
                                        text.append(filePath).append('\n');
                                    }
                                    DisplayDetailDialog dialog = new DisplayDetailDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_CONFIRM_DELETION"),Workbench.getLocalizer().getError("CONFIRM_DELETE_MDO_DATA_PROVIDER"), text.toString());
                                    // The help button is hidden and the text area is disabled, so
                                    // the dialog only shows the dependent paths.
                                    dialog.getOKPanel().getHelpButton().setVisible(false);
                                    dialog.setAreaEnabled(false);
                                    dialog.setVisible(true);
                                    if (!dialog.bWasOKPressed) {
                                        throw new CancelActionException();
                                    }
                                }
                                // For files the handle itself goes into the set, and for folders
                                // the path string does. FileHolder.removeFiles in finish()
                                // receives this mixed collection.
                                cDeletedFiles.add(handle);
                                classListString.append(((AbstractFileInfo) handle).getClassType());

                            } else {
                                cDeletedFiles.add(handle.getFullPath());        //else the folder paths are added to the set of deleted entries

                                classListString.append("Folder");
                            }
                            objString.append(handle.getFullPath());

                            // The parent of each deleted entry is remembered so finish() can
                            // refresh just those tree nodes.
                            cRefresh.add(FileBrowser.getInstance().getFileTreeModel().getParentHandle(handle));
                            // Deleting any project switches finish() from per-parent refreshes to
                            // a full tree refresh.
                            if (!refreshAll && !handle.isFile() && ((WorkbenchFolder) handle).isProject()) {
                                refreshAll = true;
                            }
                            count++;
                        }
                        // for delete    Exceute one batch changes
                        if (count > 1) {//if count is more than one, the GenericBatch method is chosen for deleting

                            dbresult = ClientCatalogUtilities.GenericBatchDelete(classListString.toString(), objString.toString(), false);
                        } else if (count == 1 && "BaseKPIDefinition".equalsIgnoreCase(classListString.toString())) {
                            //for deleting baseKPIdefinition

                            dbresult = ClientCatalogUtilities.GenericDelete(classListString.toString(), objString.toString());
                        } else if (count == 1 && "Transaction".equalsIgnoreCase(classListString.toString())) {//for deleting transactions

                            dbresult = ClientCatalogUtilities.GenericDelete(classListString.toString(), objString.toString());
                        } else {
                            dbresult = ClientCatalogUtilities.GenericBatchDelete(classListString.toString(), objString.toString(), false);
                        }

                        // A non-empty result string from the server is taken as an error message
                        // and is handled by the general catch.
                        if (dbresult != null && dbresult.length() > 0) {
                            throw new Exception(dbresult);
                        }
                    }
                } catch (CancelActionException e) {
                    // A cancel counts as success. The null return makes finished() call cancel(),
                    // so FileHolder and the tree are left untouched.
                    success = true;
                    return null;
                } catch (Exception e) {
                    // The message is added to the action's errors and logged, and success becomes
                    // false; the parent set is kept.
                    addErrorMessage(e.getLocalizedMessage(), e);
                    ConsoleLogger.error(e);
                    success = false;
                    cDeletedFiles.clear();
                }
                // A failure returns no deleted files, so finish() only refreshes the tree and
                // leaves open files in the editor.
                return new Object[]{cDeletedFiles, cRefresh, refreshAll};
            }

            public void finished() {
                // get() returns the value from construct(). It is null after a cancel, including a
                // cancel noticed inside the loop.
                Object obj = get();

                if (obj == null) {
                    DeleteAction.this.cancel();
                } else if (obj instanceof Object[]) {
                    Object[] infoArray = (Object[]) obj;
                    finish((Collection) infoArray[0], (Collection) infoArray[1], (Boolean) infoArray[2]);
                }
            }
        };
        deleter.start();

        return success;
    }



    /**
     * Runs after the worker. It removes the deleted entries from FileHolder and closes their
     * editors, then refreshes either the whole tree or each remembered parent. It closes deleted
     * files once more after the refresh and ends the action.
     */
    public void finish(Collection cDeleted, Collection cRefresh, Boolean refreshAll) {
        FileHolder.getInstance().removeFiles(cDeleted);
        FileHolder.getInstance().closeDeletedFiles();
        if (refreshAll) {
            FileBrowser.refreshAll();
        } else {
            for (java.util.Iterator i = cRefresh.iterator(); i.hasNext();) {
                WorkbenchHandle handle = (WorkbenchHandle) i.next();
                FileBrowser.refreshNode(handle);
            }
        }
        FileHolder.getInstance().closeDeletedFiles();
        super.finish();
    }

    /**
     * Ends the action without changing FileHolder or the file tree.
     */
    public void cancel() {
        super.finish();
    }

    /**
     * Uses the same localized label as the menu item name.
     */
    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_DELETE");
    }
}
