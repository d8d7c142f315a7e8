/*
 * Renames workbench handles in two stages: the action itself only starts in-place tree editing for
 * each selected handle, while the two static doRename overloads perform a file rename or a folder
 * rename. Each overload runs a fixed series of guard checks before the host is touched, and each
 * refused check throws an LHException keyed by a message name. After the host rename, the file
 * browser tree is refreshed and the shared FileHolder is updated so that open files follow the
 * rename. A file rename moves the renamed handle into the old holder slot, while a folder rename
 * drops every held file under the old path and sends shared folders through content management
 * using an activity ID.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Renames a handle in the project structure
 * 
 */
public class RenameAction extends IWorkbenchAction
{
	/**
	 * Constructs a new rename action
	 */
	public RenameAction()
	{
		// The menu label is localized, and the accelerator is R plus the platform's menu shortcut
		// modifier.
		putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_RENAME"));
        putValue(AbstractAction.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
    
    /**
     * starts in-place editing of the selected handles in the file browser
     * @return boolean: always true
     * @throws Exception if editing could not be started
     */
    protected boolean doWork() throws Exception {
        int n = workHandles.length;
        
        // Editing is started separately for each selected handle, and no rename is carried out in
        // this method.
        for (int i=0; i<n; i++)
        {
            FileBrowser.startEditingAtPath(workHandles[i]);
        }
        return true;
    }

    /**
     * Renames a file within its current folder, and a null target does nothing. Because all the
     * guards run before the host rename, a refused rename leaves the host, the tree and the holder
     * unchanged.
     */
    public static void doRename( AbstractFileInfo targetFile, String newFileName) throws Throwable{
        if (targetFile == null)
            return;
        if(HostConnection.isReadOnly())
            throw new LHException("READONLY_ACCESS_ERROR");
        String oldFilePath = targetFile.getFullPath();

        // The path is split on '/' so that Path can test its segments, and files in the meta area
        // are refused.
        if (Path.isMetaPath(oldFilePath.split("/"))){
            throw new LHException("CANNOT_RENAME_META_FOLDER_AND_RESOURCES");
        }

        // The name must pass the general file-name check and must also have no '/', because the
        // target path is built as the current folder plus this name.
        if (!com.sap.xmii.system.FileManager.validateFileName(newFileName) || newFileName.contains("/"))
            throw new LHException("INVALID_HANDLE_NAME");

        String newFilePath = FileConstants.getFullPath(targetFile.getFolder().getFullPath(), newFileName);

        // Two holder slots are looked up: the open copy of the file being renamed, and any open
        // file of the same class type already at the target path. A result of -1 means the file is
        // not held.
        int targetIndex = FileHolder.getInstance().indexOf(targetFile);
        int originalIndex = FileHolder.getInstance().indexOf(newFilePath, targetFile.getClassType());

        // the file to rename has unsaved changes
        if(targetIndex > -1 && FileHolder.getInstance().getFile(targetIndex).hasChanges()){
            throw new LHException("MUST_SAVE_CHANGES");
        }

        // an open file of the same type at the new path has unsaved changes
        if(originalIndex > -1 && FileHolder.getInstance().getFile(originalIndex).hasChanges()){
            throw new LHException("MUST_SAVE_OTHER_CHANGES");
        }

        // The folder is read before the host rename, so the refresh below targets the parent the
        // file was in.
        WorkbenchFolder folder = targetFile.getFolder();

        // renaming at host
        AbstractFileInfo renamedFile = targetFile.rename(newFileName);

        FileBrowser.refreshNode(folder);

        // replace in holder if application has loaded it
        if(targetIndex > -1 && renamedFile != null){
            // The renamed handle is loaded before it takes the old slot. A null result from rename
            // leaves the old holder entry in place.
            renamedFile.load();
            FileHolder.getInstance().setFile(targetIndex, renamedFile);
        }

        // remove the file previously held at the new path
        if(originalIndex > -1){
            // A file held at the target path was checked above for unsaved changes, and it is
            // dropped from the holder.
            FileHolder.getInstance().removeFile(originalIndex);
        }
    }

    /**
     * Renames a folder within its parent, and a null folder does nothing. The guards refuse, in
     * order: a read-only connection, project folders, meta folders, MDO root folders, deployed
     * folders and invalid names.
     */
    public static void doRename( WorkbenchFolder folder, String newFolderName) throws Throwable{
        if (folder == null)
            return;
        if(HostConnection.isReadOnly())
            throw new LHException("READONLY_ACCESS_ERROR");

        if(folder.isProject()){
            throw new LHException("SRC_PATH_IS_PROJECT");
        }

        // meta folder is not renameable
        if (Path.isMetaPath(folder.getFullPath().split("/"))){
            throw new LHException("CANNOT_RENAME_META_FOLDER_AND_RESOURCES");
        }    
    
        // MDO is not renameable
        if(Path.isMDORootPath(folder.getFullPath().split("/"))){
            throw new LHException("CANNOT_RENAME_MIIOBJ_FOLDER");
        }

        if("Deployed".equals(folder.getState())){
            throw new LHException("SOURCE_RESOURCE_IS_A_DEPLOYED_RESOURCE");
        }

        if (!FileManager.validateFileName(newFolderName) ||newFolderName.contains("/"))
            throw new LHException("INVALID_HANDLE_NAME");

        String refreshPath = folder.ParentFolderPath;
        String oldFullPath = folder.FolderPath;
        // The new path is the parent path with any trailing '/' removed, then '/' and the new
        // name. For example, parent '/Proj/Web/' and name 'img' give '/Proj/Web/img'.
        String newFullPath = folder.ParentFolderPath;
        if(newFullPath.endsWith("/")){
            newFullPath = newFullPath.substring(0,newFullPath.length() - 1);
        }
        newFullPath += "/" + newFolderName;

        int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), null, newFullPath);
        // Only an Exists result of 2 blocks the rename, and any other code lets it go ahead.
        if(exists == 2){
            throw new LHException("FOLDER_EXISTS", newFullPath);
        }

        if(folder.isShared()){
            // When no activity is chosen (the ID is empty), a shared folder is silently left
            // unrenamed; its open files stay in the holder and only the tree is refreshed.
            ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
            String activityId = cmAction.getActivityID(folder.getFullPath(), null, null);
            if (!StringUtil.isNullOrEmpty(activityId)) {
                try{
                    // If content management fails, the parent node is refreshed and the exception
                    // is rethrown, which leaves the holder untouched.
                    ContentCatalogUtilities.rename("FolderRename", oldFullPath, newFullPath, activityId);
                } catch (ContentManagementException exe) {
                    FileBrowser.refreshNode(folder.getParentFullPath());
                    throw exe;
                }
                // After a shared rename, the refresh target changes from ParentFolderPath to the
                // path that FileConstants.getPath derives from the parent's full path.
                refreshPath = FileConstants.getPath(folder.getParentFullPath());
            } else {
                FileBrowser.refreshNode(refreshPath);
                return;
            }
        } else{
            ClientCatalogUtilities.RenameObject(HostConnection.getServiceConnection(), false, null, oldFullPath,newFullPath, false);
        }

        // Held files under the old path are dropped only after either branch has renamed the
        // folder successfully.
        FileHolder.getInstance().removeAllSubFiles(oldFullPath);
        FileBrowser.refreshNode(refreshPath);
    }

    @Override
    public String getDisplayClassName()
    {
        return Workbench.getLocalizer().getLabel("XMIT_RENAME");
    }
}
