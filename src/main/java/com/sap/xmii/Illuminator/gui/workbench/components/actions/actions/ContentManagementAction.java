/*
 * Runs one source-control operation, chosen by an operation code fixed at construction, on the
 * workbench's selected files and folders, and then brings open editors, tabs and file-tree icons
 * in line with the new server state. doWork sends the code to one handler. Handlers that take
 * handles walk them in array order, ask for an activity through getActivityID when needed, call
 * ContentCatalogUtilities, and then repaint nodes through CMFileTreeModel and refresh open files
 * through reloadFile. FileHolder is the shared register of open files, and setIconAt also uses its
 * index as the tab index. A throw partway through a loop leaves earlier handles already processed,
 * and backing out of a dialog throws CancelActionException.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.CMFileTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MDOFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MetaFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WebFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.VersionHistoryObject;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.ActivationDialog;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.ActivationRequestDialog;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.CreateActivityDialog;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.ImportProjects;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.LoginDialog;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.NewSharedProjectDialog;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.ShowOpenActivities;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.ShowSCOpenActivities;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui.VersionHistoryDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * workHandles, success, putValue and finish() are not declared here and so come from the
 * superclass; doWork reads and uses them around the dispatch.
 */
public class ContentManagementAction extends IWorkbenchAction {

   /**
    * Compared against the WorkbenchActionHandler constants in doWork; the constructor always
    * replaces the -1 start value, and a code matching none of the constants ends the action with
    * "Invalid Operation".
    */
   private int operation = -1;


  /**
   * Stores the code without checking it, so an unknown code is first noticed when doWork runs.
   */
  public ContentManagementAction(final int operation) {
    super();
    this.operation = operation;

  } // end of constructor


  /**
   * The null check comes before the dispatch, so it also stops operations such as CREATE_ACTIVITY
   * or LOGOUT that never read the handles. Each branch relabels the action with a localized name
   * and runs one handler. There is no try block, so an exception from a handler skips
   * super.finish() and propagates to the caller; otherwise the inherited success flag is returned.
   */
  protected boolean doWork() throws Throwable {
    if (workHandles == null) {
      throw new EndActionException("No files found");
    }
    // Set before dispatch, so it covers the server calls of whichever handler runs.
    GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());

    if (operation == WorkbenchActionHandler.SYNC) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_SYNC"));
      sync(workHandles);
    } else if (operation == WorkbenchActionHandler.CHECKOUT) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_CHECKOUT"));
      // A null activity makes checkout, like delete and share below, prompt for one at the first
      // file that needs it.
      checkout(workHandles, null);
    } else if (operation == WorkbenchActionHandler.VERSION_HISTORY) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_VERSION_HISTORY"));
      versionHistory(workHandles);
    } else if (operation == WorkbenchActionHandler.DELETE_FROM_SOURCE_CONTROL) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_DELETE_FROM_SOURCE_CONTROL"));
      deleteFromSourceControl(workHandles, null);
    } else if (operation == WorkbenchActionHandler.REVERT) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_REVERT"));
      revert(workHandles);
    } else if (operation == WorkbenchActionHandler.SHARE) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_SHARE"));
      share(workHandles, null);
    } else if (operation == WorkbenchActionHandler.UNSHARE) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_UNSHARE"));
      unShare(workHandles);
    } else if (operation == WorkbenchActionHandler.LOGIN) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_LOGIN"));
      login(workHandles);
    } else if (operation == WorkbenchActionHandler.CREATE_ACTIVITY) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_CREATE_ACTIVITY"));
      createActivity();
    } else if (operation == WorkbenchActionHandler.SHOW_OPEN_ACTIVITIES) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_SHOW_OPEN_ACTIVITIES"));
      showOpenActivities();
    } else if (operation == WorkbenchActionHandler.ACTIVATION_VIEW) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_ACTIVATION_VIEW"));
      activationView(workHandles);
    } else if (operation == WorkbenchActionHandler.NEW_SHARED_PROJECT) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_NEW_SHARED_PROJECT"));
      newSharedProject(workHandles);
    } else if (operation == WorkbenchActionHandler.IMPORT_PROJECTS) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_IMPORT_PROJECTS"));
      importProject();
    } else if (operation == WorkbenchActionHandler.LOGOUT) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_LOGOUT"));
      logout();
    } else if (operation == WorkbenchActionHandler.ACTIVATION_REQUESTS) {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_ACTIVATION_REQUESTS"));
      activationRequests();
    } else {
      throw new EndActionException("Invalid Operation");
    }
    // Reached only when the handler returns normally; a CancelActionException or server error
    // thrown by the handler bypasses it.
    super.finish();
    return this.success;

  } // end of doWork()

  /**
   *  This method performs a File/Folder Sync operation
   * @param handles : Array of FileBrowser WorkbenchHandles.
   * @exception : Exception
   */
  private void sync(WorkbenchHandle[] handles) throws Exception {

    // FileHolder holds the files open in editors; sync consults it after each server call to
    // reload whatever may have changed.
    FileHolder holder = FileHolder.getInstance();
    // The folder warning is asked at most once per call: the first folder handle sets result, and
    // every later folder in the same selection reuses that answer.
    boolean shouldDisplayDialog = true;
    int result = -1;
    // An exception rethrown for one handle stops the loop, leaving earlier handles already synced
    // and their parents refreshed.
    for (int i = 0, n = handles.length; i < n; i++) {

      if (handles[i].isFile()) {
        try {
          // The first attempt passes false as the last argument; only the drop-and-recreate retry
          // in askForDropAndRecreate passes true.
          ContentCatalogUtilities.sync("FileSync", ((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(), false);
        } catch(ContentManagementException cmEx) {
            // The parent node is refreshed before rethrowing, so the tree is redrawn even when the
            // sync fails.
            FileBrowser.refreshNode(handles[i].getParentFullPath());
          throw cmEx;
        } catch (Exception e) {
          // Only an LHException carrying MDO_KPI_UPDATE_FAILED gets the drop-and-recreate prompt;
          // every other exception refreshes the parent node and ends the action.
          if(!(e instanceof LHException) || !e.getMessage().trim().contains("MDO_KPI_UPDATE_FAILED")){
            FileBrowser.refreshNode(handles[i].getParentFullPath());
            throw e;
          }
          if(e instanceof LHException){
            if(e.getMessage().trim().contains("MDO_KPI_UPDATE_FAILED")){
              try{
                // If the user declines, or the class is neither a KPI nor one of the two MDO
                // definition classes, nothing is retried and the loop goes on to reload the file
                // as though the sync had completed.
                askForDropAndRecreate(((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath());
              } catch (ContentManagementException cmEx) {
                 FileBrowser.refreshNode(handles[i].getParentFullPath());
                throw cmEx;
              }
            }
          }
        }
          // Also runs after the drop-and-recreate prompt, so the editor is
          // reloaded from whatever the server now holds.
          holder.closeDeletedFilesWithoutCheck();
        // Only a file open in an editor is reloaded; an unopened file is updated only by the
        // parent refresh at the end of the iteration.
        AbstractFileInfo oldFile = holder.getFile(handles[i].getFullPath());
        if (oldFile != null) {
          reloadFile(oldFile, holder);
        }
      } else {
        // Example: for a selection of file, folder, folder, the warning appears once, at the first
        // folder, and a YES there syncs both folders.
        if(shouldDisplayDialog){
          result = showWarningDialog();
          shouldDisplayDialog = false;
        }
        // YES_OPTION is 0; on NO or a closed dialog the folder is not synced, but the closing,
        // reloading and refresh steps still run for it.
        if(result ==JOptionPane.YES_OPTION){
          ContentCatalogUtilities.sync("FolderSync", null, handles[i].getFullPath(), true);
        }
        holder.closeDeletedFilesWithoutCheck();
        // Reloads every open file under the folder, not only the ones the server changed.
        reloadSubFiles(handles[i].getFullPath(), holder);
      }
      FileBrowser.refreshNode(handles[i].getParentFullPath()); // the parent node also needs to be refreshed, shows the new file in the doclist component.
    }
  } // end of sync()

    /**
     * Checks out files only; folder handles are skipped. Once an activity is chosen it is reused
     * for every later file in the array, so the user is asked at most once per call, and a
     * non-empty activityID argument skips the prompt.
     */
    @SuppressWarnings("rawtypes")
    public void checkout(WorkbenchHandle[] handles, String activityID) throws Exception {

    for (int i = 0, n = handles.length; i < n; i++) {
      if (handles[i].isFile()) {
        if (StringUtil.isNullOrEmpty(activityID)) {
          activityID = getActivityID(handles[i].getFullPath(), null, null);
        }
        // An empty result means the activity dialog was cancelled; the whole action is cancelled,
        // while files earlier in the array stay checked out.
        if (StringUtil.isNullOrEmpty(activityID)) {
          throw new CancelActionException();
        } else {
          try{
          ContentCatalogUtilities.fileCheckout(((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(), activityID);
        }catch(ContentManagementException cmEx){
          FileBrowser.refreshNode(handles[i].getParentFullPath());
          throw  cmEx;
        }

          // A null model skips only the icon update; the open copy below is still switched to
          // editable.
          CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
          if (model != null) {
            model.reloadTreeNodeIcons(handles[i].getFullPath(), "CheckedOutForEdit", false, true);
          }
          // State is set before reloadFile so that setIconAt, called at its end, sees an editable
          // file when it decides whether to keep the changed flag.
          AbstractFileInfo oldFile = FileHolder.getInstance().getFile(handles[i].getFullPath());
          if (oldFile != null) {
            oldFile.setReadOnly(false);
            oldFile.setState("CheckedOutForEdit");
            oldFile.setCheckedOutBy(HostConnection.getUserName());
            reloadFile(oldFile, FileHolder.getInstance());
          }
        }
      }
    }
  } // end of checkout()


  /**
   * Shows the server's version list for each selected file, one dialog per file, and passes the
   * open copy's version along with it; folders are skipped.
   */
  private void versionHistory(WorkbenchHandle[] handles) throws Exception {

    for (int i = 0, n = handles.length; i < n; i++) {
      if (handles[i].isFile()) {
        AbstractFileInfo file = (AbstractFileInfo) handles[i];
        String fileVersion = file.getVersion();
        ArrayList<VersionHistoryObject> versionList =
                ContentCatalogUtilities.versionHistory("VersionHistory", ((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath());
        VersionHistoryDialog vh =
                new VersionHistoryDialog(versionList, ((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(), fileVersion);
        vh.show();
        // Syncing to a chosen version is followed by the same local update as a checkout: the node
        // icon and the open copy become CheckedOutForEdit by the current user.
        if (vh.wasSyncToVersionPressed()) {
          CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
          if (model != null) {
            model.reloadTreeNodeIcons(handles[i].getFullPath(), "CheckedOutForEdit", false, true);
          }
          AbstractFileInfo oldFile = FileHolder.getInstance().getFile(handles[i].getFullPath());
          if (oldFile != null) {
            oldFile.setReadOnly(false);
            oldFile.setState("CheckedOutForEdit");
            oldFile.setCheckedOutBy(HostConnection.getUserName());
            reloadFile(oldFile, FileHolder.getInstance());
          }
        }
      }
    }
  } // end of versionHistory()

  /**
   *    This method performs a File/Folder "Delete from SC" operation.
   * @param handles  :    Array of FileBrowser workbenchhandles.
   * @throws Exception 
   */

  @SuppressWarnings("rawtypes")
    public void deleteFromSourceControl(WorkbenchHandle[] handles, String activityID) throws Exception {

    // Protected resources are checked for each handle before an activity is requested, so a
    // refusal throws before any server call for that handle, but handles earlier in the array have
    // already been deleted.
    for (int i = 0, n = handles.length; i < n; i++) {
      if (handles[i].isFile()) {
          // The bundles test runs first, so a path it accepts never reaches the META-INF
          // default-file checks in the else branch.
          if(Path.isMetaBundlesPath(handles[i].getFullPath().split("/")))
          {
          // The default bundle name is the first path segment plus ".properties": for a full path
          // starting "Proj/" it is "Proj.properties", and a handle with that name, in any letter
          // case, is refused.
          String tempDefaultFileName = handles[i].getFullPath().substring(0,handles[i].getFullPath().indexOf("/")) + "." + "properties";
          if (handles[i].getName().equalsIgnoreCase(tempDefaultFileName)) {
              throw new LHException("CANNOT_DELETE_META_BUNDLES_DEFAULT_RESOURCE_BUNDLE_FILE");
          }
          }
          else if(Path.isMetaPath(handles[i].getFullPath().split("/")))
          {
            // ProjectInfo.xml and ValueMap.vmap are matched on the last path segment,
            // SharedProperties.mem and Roles.xml on getFileName(); all four comparisons ignore
            // case.
            if (handles[i].getFullPath().substring(handles[i].getFullPath().lastIndexOf("/") + 1).equalsIgnoreCase("ProjectInfo.xml")) {
              throw new LHException("CANNOT_DELETE_META_DEFAULT_PROJECTINFO_FILE");
            } else if(handles[i].getFullPath().substring(handles[i].getFullPath().lastIndexOf("/") + 1).equalsIgnoreCase("ValueMap.vmap")){
              throw new LHException("CANNOT_DELETE_META_DEFAULT_VALUEMAP_FILE");
            } else if(((AbstractFileInfo) handles[i]).getFileName().equalsIgnoreCase("SharedProperties.mem")){
              throw new LHException("CANNOT_DELETE_SHARED_PROPERTIES_FILE");
            } else if (((AbstractFileInfo) handles[i]).getFileName().equalsIgnoreCase("Roles.xml")){
              throw new LHException("CANNOT_DELETE_ROLES_FILE");
            }
          }
        // The activity chosen for the first handle is reused for the rest, and the folder branch
        // below shares the same variable and rule.
        if (StringUtil.isNullOrEmpty(activityID)) {
          activityID = getActivityID(handles[i].getFullPath(), null, null);
        }
        if (StringUtil.isNullOrEmpty(activityID)) {
          throw new CancelActionException();
        } else {
          try{
            // Only a ContentManagementException refreshes the parent here; the folder branch below
            // catches every Exception for the same refresh.
            ContentCatalogUtilities.delete("FileDelete", ((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(), activityID);
          }catch(ContentManagementException cmEx){
            FileBrowser.refreshNode(handles[i].getParentFullPath());
            throw  cmEx;
          }

          // The deleted file is taken out of FileHolder by its index instead of being reloaded.
          AbstractFileInfo oldFile = FileHolder.getInstance().getFile(handles[i].getFullPath());
          if (oldFile != null) {
            FileHolder.getInstance().removeFile(FileHolder.getInstance().indexOf(oldFile));
          }
          CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
          if (model != null) {
            // The file node is marked CheckedOutForDelete and its parent CheckedOutForEdit.
            // Throughout this class the last argument is true for file nodes and false for folder
            // and parent nodes, matching showOpenActivities, which passes info.isFile() there.
            model.reloadTreeNodeIcons(handles[i].getFullPath(), "CheckedOutForDelete", true, true);
            model.reloadTreeNodeIcons(handles[i].getParentFullPath(), "CheckedOutForEdit", false, false);
          }
        }
      } else { // folder
        WorkbenchFolder folder = (WorkbenchFolder) handles[i];
        // Each built-in folder is refused only when it is not itself the project and its name
        // matches exactly with equals, so letter case counts: a web folder named "web" in lower
        // case is not caught by these checks.
        if(folder.isWebFolder() && !folder.isProject() && folder.FolderName.equals("WEB")) {
            throw new LHException("CANNOT_DELETE_WEB_FOLDER");
        }else if(folder.isMetaFolder() && !folder.isProject() && folder.FolderName.equals("META-INF")){
            throw new LHException("CANNOT_DELETE_META_FOLDER");
        }else if(folder.isMDOFolder() && !folder.isProject() && folder.FolderName.equals("MIIOBJ")){
            throw new LHException("CANNOT_DELETE_MIIOBJ_FOLDER");
        }else if(folder.isMetaFolder() && !folder.isProject() && folder.FolderName.equals("Bundles")){
            throw new LHException("CANNOT_DELETE_META_BUNDLES_FOLDER");
        }else if(folder.isMetaFolder() && !folder.isProject() && folder.FolderName.equals("Profiles")){
            throw new LHException("CANNOT_DELETE_META_PROFILES_FOLDER");
        }
        if (StringUtil.isNullOrEmpty(activityID)) {
          activityID = getActivityID(handles[i].getFullPath(), null, null);
        }
        if (StringUtil.isNullOrEmpty(activityID)) {
          throw new CancelActionException();
        } else {
          try{
            // Folder deletion sends no class type; any exception refreshes the parent before it is
            // rethrown.
            ContentCatalogUtilities.delete("FolderDelete", null, handles[i].getFullPath(), activityID);
          } catch(Exception cmEx){
            FileBrowser.refreshNode(handles[i].getParentFullPath());
            throw cmEx;
          }
          // All open files under the folder are removed from FileHolder, rather than reloaded as
          // sync does.
          FileHolder.getInstance().removeAllSubFiles(handles[i].getFullPath());
          CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
          if (model != null) {
            model.reloadTreeNodeIcons(handles[i].getFullPath(), "CheckedOutForDelete", true, false);
            model.reloadTreeNodeIcons(handles[i].getParentFullPath(), "CheckedOutForEdit", false, false);
          }
        }
      }
    } // end for
  } // end of deleteFromSourceControl();


  /**
   * Asks for confirmation once per file, so reverting three files shows three dialogs; cancelling
   * any one cancels the action and leaves earlier files reverted. Folders are skipped.
   */
  private void revert(WorkbenchHandle[] handles) throws Exception {

    for (int i = 0, n = handles.length; i < n; i++) {
      if (handles[i].isFile()) {
        String msg = Workbench.getLocalizer().getMessage("REVERT_MESSAGE") + "\n\n" + Workbench.getLocalizer().getMessage("REVERT_CONFIRMATION");
        int confirm =
                CustomOptionPaneBuilder.showDialog(WorkbenchFrame.getInstance(),
                                                          msg,
                                                          Workbench.getLocalizer().getLabel("XTIT_REVERT_CHANGES"),
                                                          JOptionPane.OK_CANCEL_OPTION,
                                                          JOptionPane.WARNING_MESSAGE,
                                                          JOptionPane.OK_OPTION,
                                                          Workbench.getLocalizer().getLocale(),Workbench.getLocalizer());
        // The dialog uses OK_CANCEL_OPTION, and JOptionPane's OK_OPTION and YES_OPTION share the
        // value 0, so pressing OK passes this test.
        if (confirm != JOptionPane.YES_OPTION) {
          throw new CancelActionException();
        } else {
            try{
                // A failed revert ends the action unless it is an LHException whose message contains
                // MDO_KPI_UPDATE_FAILED, which leads to the drop-and-recreate prompt.
                ContentCatalogUtilities.revertFile(((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(),false);
            }catch(Exception e){
                if(!(e instanceof LHException) || !e.getMessage().trim().contains("MDO_KPI_UPDATE_FAILED")){
                    FileBrowser.refreshNode(handles[i].getParentFullPath());
                    throw e;
                }
                if(e instanceof LHException){
                    if(e.getMessage().trim().contains("MDO_KPI_UPDATE_FAILED")){
                          // For a class that is neither a KPI nor an MDO definition the helper
                          // returns -1, which takes the continue branch just like NO.
                          int result = askForDropAndRecreateWhileRevert(((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath());
                          if(result == JOptionPane.YES_OPTION){
                              ContentCatalogUtilities.revertFile(((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(),true);
                          } else {
                              // Skips the icon and editor updates for this file and moves to the
                              // next handle, so the file keeps its previous local state.
                              continue;
                          }

                    }
              }
        }
          // The handle's state chooses the icon: a file that was only created under the activity
          // goes back to SharedLocal, any other file to NotCheckedOut.
          if ("CheckedOutForCreate".equals(handles[i].getState())) {
            CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
            if (model != null) {
              model.reloadTreeNodeIcons(handles[i].getFullPath(), "SharedLocal", false, true);
            }
          } else {
            CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
            if (model != null) {
              model.reloadTreeNodeIcons(handles[i].getFullPath(), "NotCheckedOut", true, true);
            }
          }
          AbstractFileInfo oldFile = FileHolder.getInstance().getFile(handles[i].getFullPath());
          if (oldFile != null) {
            // Here the open copy's state is read, and SharedLocal counts too: a new file stays
            // editable but is marked unshared, while a checked-out existing file becomes
            // read-only.
            if ("CheckedOutForCreate".equals(oldFile.getState()) || "SharedLocal".equals(oldFile.getState())) {
              oldFile.setReadOnly(false);
              oldFile.setState("SharedLocal");
              oldFile.setShared(false);
            } else {
              oldFile.setReadOnly(true);
              oldFile.setState("NotCheckedOut");
            }
            // The checker is cleared before reloadFile, so setIconAt at its end sees the final
            // read-only flag and, for a read-only file, clears the changed marker.
            oldFile.setCheckedOutBy(null);
            reloadFile(oldFile, FileHolder.getInstance());
          }
        }
      }
    }

  } // end of revert()

  /**
   *
   * @param handles     :  the FileBrowser WorkbenchHandles
   * @param activityID  :  the activity to use; asked for if empty
   * @exception Exception
   */
    @SuppressWarnings("rawtypes")
    public void share(WorkbenchHandle[] handles, String activityID) throws Exception {

    // Holds the server's reply for the folder or project just shared; only the folder branch reads
    // and shows it, and file shares do not read a reply.
    String message = null;
    for (int i = 0, n = handles.length; i < n; i++) {
      if (handles[i].isFile()) {
        if (StringUtil.isNullOrEmpty(activityID)) {
          activityID = getActivityID(handles[i].getFullPath(), null, null);
        }
        if (StringUtil.isNullOrEmpty(activityID)) {
          throw new CancelActionException();
        } else {
          ContentCatalogUtilities.share("FileShare", ((AbstractFileInfo) handles[i]).getClassType(), handles[i].getFullPath(), activityID);
          CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
          if (model != null) {
            model.reloadTreeNodeIcons(handles[i].getFullPath(), "CheckedOutForCreate", false, true);
            model.reloadTreeNodeIcons(handles[i].getParentFullPath(), "CheckedOutForEdit", false, false);
          }
          // An open copy becomes CheckedOutForCreate, shared and checked out by the current user;
          // setCurrentFile with FORCE_REFRESH and setIconAt update the editor and tab without the
          // destroy-and-load cycle of reloadFile.
          AbstractFileInfo oldFile = FileHolder.getInstance().getFile(handles[i].getFullPath());
          if (oldFile != null) {
            oldFile.setCheckedOutBy(HostConnection.getUserName());
            oldFile.setState("CheckedOutForCreate");
            oldFile.setShared(true);
            FileHolder.getInstance().setCurrentFile(oldFile, FileHolder.FORCE_REFRESH);
            setIconAt(oldFile);
          }
        }
      } else {
        WorkbenchFolder folder = (WorkbenchFolder) handles[i];
        // A project is shared through the project dialog; a folder that is not a project takes the
        // path-based share in the else branch.
        if (folder.isProject()) {
          String dcName = null;
          String dcVendorName = null;
          String scName = null;
          String scVendor = null;
          String projectName = null;
          String description = null;
          String prefix = null;
          boolean isExtendedSupport = Workbench.isExtendedNWDISupportON();

          // The dialog is seeded with the folder's name; cancelling it cancels the action before
          // any activity is requested.
          NewSharedProjectDialog newProjectdialog =
                  new NewSharedProjectDialog(WorkbenchFrame.getInstance(), handles[i].getName(), isExtendedSupport );
          newProjectdialog.show();
          if (!newProjectdialog.wasOKPressed()) {
            throw new CancelActionException();
          }
          scName = newProjectdialog.getScName();
          // Locale.ENGLISH makes the lowercasing independent of the user's default locale; under a
          // Turkish locale, for example, "I" would otherwise become a dotless "ı".
          dcName = newProjectdialog.getDcName().toLowerCase(Locale.ENGLISH);
          dcVendorName = newProjectdialog.getDcVendorName();
          scVendor = newProjectdialog.getScVendor(scName);
          projectName = newProjectdialog.getProjectName();
          description = newProjectdialog.getDescription();
          prefix = newProjectdialog.getPrefix();

          // With no file path, getActivityID lists activities by software component name and
          // vendor instead.
          if (StringUtil.isNullOrEmpty(activityID)) {
            activityID = getActivityID(null, scName, scVendor);
          }
          if (StringUtil.isNullOrEmpty(activityID)) {
            throw new CancelActionException();
          }
          message = ContentCatalogUtilities.shareProject(activityID, dcName, dcVendorName, scName, scVendor, projectName, description, prefix);
          FileBrowser.refreshAll();
        } else {
          if (StringUtil.isNullOrEmpty(activityID)) {
            activityID = getActivityID(handles[i].getFullPath(), null, null);
          }
          if (StringUtil.isNullOrEmpty(activityID)) {
            throw new CancelActionException();
          } else {
            message = ContentCatalogUtilities.share("FolderShare", null, handles[i].getFullPath(), activityID);
            CMFileTreeModel model = FileBrowser.getFileTreeModel(handles[i].getFullPath());
            if (model != null) {
              model.reloadTreeNodeIcons(handles[i].getFullPath(), "CheckedOutForCreate", false, false);
              model.reloadTreeNodeIcons(handles[i].getParentFullPath(), "CheckedOutForEdit", false, false);
            }
          }
        }
        // A non-empty server reply is shown in a message box after each folder or project.
        if (!StringUtil.isNullOrEmpty(message)) {
          WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message);
        }
      }
    } // end for

  } // end of share()

    /**
     * Only project folders are handled; files and other folders in the selection are passed over
     * without notice. Each project gets its own YES/NO confirmation, and NO skips just that
     * project.
     */
    private void unShare(WorkbenchHandle[] handles) throws Exception {
    for (int i = 0, n = handles.length; i < n; i++) {
      if (!handles[i].isFile()) {
        WorkbenchFolder folder = (WorkbenchFolder) handles[i];
        if (folder.isProject()) {
          int confirmResult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("ARE_YOU_SURE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
          if (confirmResult == JOptionPane.YES_OPTION) {
            ContentCatalogUtilities.unShareProject(folder.getFullPath());
            FileBrowser.refreshAll();
            // Open files under the project path are removed from FileHolder after the full tree
            // refresh.
            FileHolder.getInstance().removeAllSubFiles(handles[i].getFullPath());
          }
        }
      }
    }
  } // end of unShare()


  /**
   * The stored credential decides the path: BASIC opens a login dialog pre-filled with the saved
   * user name, password, auto-login and save-password settings, and SSO logs in directly, passing
   * only the mode. Any other mode does nothing except the final logged-in check.
   */
  private void login(WorkbenchHandle[] handles) throws Exception {

    Credential usercredential = ContentCatalogUtilities.getCredentials();
    String authentication = usercredential.getProperty("Authentication");
    if (authentication.equals("BASIC")) {
        String autoLogin = usercredential.getProperty("AutoLogin");
        String savePassword = usercredential.getProperty("SAVEPASSWORD");
      LoginDialog loginDialog = new LoginDialog(usercredential.getUsername(), usercredential.getPassword(), autoLogin, savePassword);
      loginDialog.show();
    } else if (authentication.equals("SSO")) {
        // The reply is compared with "T" and "F"; for any other string neither branch runs and no
        // message is shown.
        String result = ContentCatalogUtilities.sourceControlLogin(null, null, null, null, null, "SSO");
        CommonLocalizer localizer = Workbench.getLocalizer();
        if (result.equals("T")) {
            Workbench.setUserLoggedIn(true);
        } else if (result.equals("F")) {
            //Unsuccessful Login
         WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), localizer.getLabel("XFLD_UNSUCCESSFUL_LOGIN"));
        }
    }
    // Checked after either path, so a user who was already logged in also gets the editable-file
    // refresh.
    if (Workbench.isUserLoggedIn()) {
      refreshWorkbenchOnLogin();
        }
  } // end of login()

  /**
   * Opens the activity dialog with no preset path, name or vendor; the handles are not used.
   */
  private void createActivity() throws Exception {

    CreateActivityDialog acDialog = new CreateActivityDialog(WorkbenchFrame.getInstance(), true, null, null,null);
    acDialog.show();
  } // end of createActivity()


  /**
   * The dialog runs first. Three lists it gathers then drive the local updates: reverted files,
   * checked-in files, and tree nodes to repaint, followed by deleted paths whose nodes are
   * removed. The hourglass covers only this update phase.
   */
  private void showOpenActivities() throws Exception {
    ShowSCOpenActivities dialog = new ShowSCOpenActivities(WorkbenchFrame.getInstance());
    dialog.show();
    try {
    GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
    FileHolder fileHolderInstance = FileHolder.getInstance();
    AbstractFileInfo loadedFile;    

      // To refresh AbstractFileInfo object of file holder.
    List<ResourceInfo> fileHolderRevertRefreshList = dialog.getFileHolderRevertRefreshList();
    ResourceInfo info;
    for (int i = 0, nSize = fileHolderRevertRefreshList.size(); i < nSize; i++) {
      info = fileHolderRevertRefreshList.get(i);
      loadedFile = fileHolderInstance.getFile(info.getFilePath());
      // A second lookup by FileConstants.getFileName of the path is tried when the full path is
      // not found; a file found by neither lookup is skipped.
      if(loadedFile == null){
        loadedFile = fileHolderInstance.getFile(FileConstants.getFileName(info.getFilePath()));
      }
      if( loadedFile  != null ) {
            // The state reported in ResourceInfo decides: SharedLocal or Local files become
            // editable and unshared, all others read-only NotCheckedOut, the same outcome revert()
            // produces.
            if ("SharedLocal".equals(info.getState()) || "Local".equals(info.getState())) {
                      loadedFile.setReadOnly(false);
                          loadedFile.setState("SharedLocal");
                          loadedFile.setShared(false);
                  } else {
                      loadedFile.setReadOnly(true);
                          loadedFile.setState("NotCheckedOut");
                  }
                  loadedFile.setCheckedOutBy(null);
                  reloadFile(loadedFile, fileHolderInstance);
      }
    }

      // To refresh AbstractFileInfo object of file holder.
    List<ResourceInfo> fileHolderCheckinRefreshList = dialog.getFileHolderCheckinRefreshList();

    for (int i = 0, nSize = fileHolderCheckinRefreshList.size(); i < nSize; i++) {
      info = fileHolderCheckinRefreshList.get(i);
      loadedFile = fileHolderInstance.getFile(info.getFilePath());
      if(loadedFile == null){
        loadedFile = fileHolderInstance.getFile(FileConstants.getFileName(info.getFilePath()));
      }
      if( loadedFile != null ){
      // In the check-in list the open copy's own state decides: a file checked out for delete is
      // removed from FileHolder, and every other file becomes read-only NotCheckedOut and is
      // reloaded.
      if ("CheckedOutForDelete".equals(loadedFile.getState())) {
        fileHolderInstance.removeFile(fileHolderInstance.indexOf(loadedFile));
      } else {
           loadedFile.setReadOnly(true);
           loadedFile.setState("NotCheckedOut");
          loadedFile.setCheckedOutBy(null);
           reloadFile(loadedFile, fileHolderInstance);
      }
      }
    }
      List<ResourceInfo> nodeToBeRefreshed = dialog.getFileBrowserRefreshInfoList();
      String rescPath;
    for (ResourceInfo info1 : nodeToBeRefreshed) {
      // A path in project-with-parts form is repainted in each of the four browsers whose model is
      // a CMFileTreeModel; any other path goes to the single model FileBrowser returns for it.
      if(FileConstants.isProjectWithPartDelimiters(info1.getFilePath())){
        //performing actions required to perform if selected object is a part of project
        if(WebFileBrowser.getInstance().getModel() instanceof CMFileTreeModel){
          WebFileBrowser.getInstance().getFileTreeModel().reloadTreeNodeIcons(info1.getFilePath(), info1.getState(),"NotCheckedOut".equals(info1.getState()),false);
        }
        if(MetaFileBrowser.getInstance().getModel() instanceof CMFileTreeModel){
          MetaFileBrowser.getInstance().getFileTreeModel().reloadTreeNodeIcons(info1.getFilePath(), info1.getState(),"NotCheckedOut".equals(info1.getState()),false);
        }
        if(MDOFileBrowser.getInstance().getModel() instanceof CMFileTreeModel){
          MDOFileBrowser.getInstance().getFileTreeModel().reloadTreeNodeIcons(info1.getFilePath(), info1.getState(),"NotCheckedOut".equals(info1.getState()),false);
        }
        if(ContentFileBrowser.getInstance().getModel() instanceof CMFileTreeModel){
          ContentFileBrowser.getInstance().getFileTreeModel().reloadTreeNodeIcons(info1.getFilePath(), info1.getState(),"NotCheckedOut".equals(info1.getState()),false);
        }              

      }else{
        CMFileTreeModel model = FileBrowser.getFileTreeModel(info1.getFilePath());
        if (model != null) {
            rescPath =  info1.getFilePath();
            // Outside web and meta paths the node is addressed by FileConstants.getFileName of the
            // path rather than the full path; the deletion loop below applies the same rule.
            if(!Path.isWebPath(info1.getFilePath().split("/")) && !Path.isMetaPath(info1.getFilePath().split("/"))){
                    rescPath = FileConstants.getFileName(info1.getFilePath());
         }
          model.reloadTreeNodeIcons(rescPath, info1.getState(),"NotCheckedOut".equals(info1.getState()), info1.isFile());
        }
      }
    }
      List<String> nodesToBeDeleted = dialog.getDeletedResourcesList();
    for (String rescPath2 : nodesToBeDeleted) {
        CMFileTreeModel model = FileBrowser.getFileTreeModel(rescPath2);
        if (model != null) {
            String filePath = rescPath2;
            if(!Path.isWebPath(rescPath2.split("/")) && !Path.isMetaPath(rescPath2.split("/"))){
                    filePath = FileConstants.getFileName(rescPath2);
            }
            model.removeTreeNodes(filePath);
        }
    }
    } finally {
        // Runs even when an update above throws, so the busy cursor is not left on after this
        // method.
        GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
  }
  }  // end of showOpenActivities()


  /**
   * Opens the activation dialog; the handles are not passed to it.
   */
  private void activationView(WorkbenchHandle[] handles) throws Exception {

    ActivationDialog dialog = new ActivationDialog(WorkbenchFrame.getInstance());
    dialog.show();

  } // end of activationView()


  /**
   * Reads the same dialog values and applies the same lowercase rule as project sharing in
   * share(), but opens the dialog without a folder name and calls createNewSharedProject.
   * Cancelling the dialog or the activity choice throws CancelActionException.
   */
  private void newSharedProject(WorkbenchHandle[] handles) throws Exception {

    String dcName = null;
    String dcVendorName = null;
    String scName = null;
    String scVendor = null;
    String projectName = null;
    String description = null;
    String prefix = null;
    String activityID = null;
    String message = null;
    boolean isExtendedSupport = Workbench.isExtendedNWDISupportON();
    NewSharedProjectDialog newProjectdialog = new NewSharedProjectDialog(WorkbenchFrame.getInstance(), isExtendedSupport);
    newProjectdialog.show();

    if (newProjectdialog.wasOKPressed()) {
      scName = newProjectdialog.getScName();
      dcName = newProjectdialog.getDcName().toLowerCase(Locale.ENGLISH);
      dcVendorName = newProjectdialog.getDcVendorName();
      scVendor = newProjectdialog.getScVendor(scName);
      projectName = newProjectdialog.getProjectName();
      description = newProjectdialog.getDescription();
      prefix = newProjectdialog.getPrefix();

      if (StringUtil.isNullOrEmpty(activityID)) {
        activityID = getActivityID(null, scName, scVendor);
      }
      if (!StringUtil.isNullOrEmpty(activityID)) {
        message = ContentCatalogUtilities.createNewSharedProject(dcName, dcVendorName, scName, scVendor, projectName, description, activityID, prefix);
        FileBrowser.refreshAll();
        if (!StringUtil.isNullOrEmpty(message)) {
         WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),message);
        }

      } else {
        throw new CancelActionException();
      }
    } else {
      throw new CancelActionException();
    }

  } // end of newSharedProject()


  /**
   * Asks the user to pick an open activity. A non-empty filePath lists activities for that
   * resource; otherwise scName and scVendor select them. Returns null when the dialog is
   * cancelled, which most callers here turn into a CancelActionException, and throws LHException
   * NO_ACTIVITY_SELECTED when OK is pressed with nothing chosen.
   */
  public String getActivityID(String filePath, String scName, String scVendor) {

    String activityID = null;
    ShowOpenActivities dialog = null;
    if (!StringUtil.isNullOrEmpty(filePath)) {
      dialog = new ShowOpenActivities(WorkbenchFrame.getInstance(), filePath);
    } else {
      dialog = new ShowOpenActivities(WorkbenchFrame.getInstance(), scName, scVendor);
    }

    dialog.show();
    if (dialog.wasOKPressed()) {
      activityID = dialog.getActivityID();
      if(activityID == null){
        throw new LHException("NO_ACTIVITY_SELECTED");
      }
    }
    return activityID;

  } // end of getActivityID()


  /**
   * Shows the project import dialog and returns when it is done.
   */
  private void importProject() throws Exception {

    ImportProjects dialog = new ImportProjects(WorkbenchFrame.getInstance());
    dialog.show();

  } // end of importProject()


  /**
   * Asks for confirmation first; cancelling throws CancelActionException. After a successful
   * server logout every open shared file is made read-only and reloaded, the reverse of
   * refreshWorkbenchOnLogin, and all browsers are refreshed.
   */
  private void logout() throws Exception {

    String msg = Workbench.getLocalizer().getMessage("LOGOUT_MESSAGE") + "\n\n" + Workbench.getLocalizer().getMessage("LOGOUT_CONFIRMATION");
    int confirm =
            CustomOptionPaneBuilder.showDialog(WorkbenchFrame.getInstance(),
                                                     msg,
                                                     Workbench.getLocalizer().getLabel("XMIT_LOGOUT"),
                                                     JOptionPane.OK_CANCEL_OPTION,
                                                     JOptionPane.WARNING_MESSAGE,
                                                     JOptionPane.OK_OPTION,
                                                     Workbench.getLocalizer().getLocale(),Workbench.getLocalizer());
    if (confirm == JOptionPane.YES_OPTION) {
      // A false reply leaves the logged-in flag set; the error is only logged and reported, so the
      // workbench keeps its logged-in state.
      if (ContentCatalogUtilities.logout()) {
          Workbench.setUserLoggedIn(false);
           FileHolder holder = FileHolder.getInstance();
           AbstractFileInfo[] files = holder.getAllFiles();
           for(int i=0; i<files.length; i++){
               AbstractFileInfo tempFile = files[i];
               if (tempFile.isShared())
               {
                   tempFile.setReadOnly(true);
                   reloadFile(tempFile, holder);
               }
           }
           FileBrowser.refreshAll();
      } else {
          ConsoleLogger.error("Error occured while updating muffins after successfull logout");
          WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
              Workbench.getLocalizer().getError("UNSUCCESSFUL_LOGOUT_MUFFINS"));
      }
    } else {
      throw new CancelActionException();
    }
  } // end of logout()


  /**
   * Shows the activation request dialog and returns when it is done.
   */
  private void activationRequests() throws Exception {

    ActivationRequestDialog dialog = new ActivationRequestDialog(WorkbenchFrame.getInstance());
    dialog.show();

  } // end of activationRequests()


  /**
   * Runs after a login: open files in CheckedOutForCreate or CheckedOutForEdit become editable
   * again and are reloaded, other files keep their read-only flag, and every browser is then
   * refreshed.
   */
  private void refreshWorkbenchOnLogin() {

    FileHolder holder = FileHolder.getInstance();
    AbstractFileInfo[] files = holder.getAllFiles();
    for (int i = 0; i < files.length; i++) {
      AbstractFileInfo file = files[i];
      if ("CheckedOutForCreate".equals(file.getState()) || "CheckedOutForEdit".equals(file.getState())) {
        file.setReadOnly(false);
        reloadFile(file, holder);
      }
    }
    FileBrowser.refreshAll();

  } // end of refreshWorkbenchOnLogin()


  /**
   * Rebuilds an open file: the main canvas is switched to the empty panel before destroy(), then
   * the file is loaded, given its content-management info, made current with FORCE_REFRESH and
   * re-iconed. Any failure is shown in an error dialog and the status bar and is not rethrown, so
   * callers continue with the next file.
   */
  private void reloadFile(AbstractFileInfo file, FileHolder holder) {
      try{
    MainBrowserPane.getInstance().setMainCanvas(WorkbenchUtils.emptyPanel, null, false);
    file.destroy();
    file.load();
    file.loadCMInfo();
    holder.setCurrentFile(file, FileHolder.FORCE_REFRESH);
    setIconAt(file);
      }catch(Throwable et){
          WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), et);
          WorkbenchFrame.getStatusBar().appendText(et.getLocalizedMessage(),et);
      }

  } // end of reloadFile()


  private void reloadSubFiles(String folderPath, FileHolder holder) {
    // The trailing slash limits matches to real descendants: for folder "A/B" the prefix is
    // "A/B/", which matches "A/B/x.xml" but not "A/BC/x.xml".
    folderPath = folderPath+"/";
    AbstractFileInfo[] files = holder.getAllFiles();
    int nFiles = files.length;
    for (int i = 0; i < nFiles; i++) {
      if (files[i].getFullPath().startsWith(folderPath)) {
        reloadFile(files[i], holder);
      }
    }

  } // end of reloadSubFiles()


  /**
   * Updates the editor tab of an open file, using the file's position in FileHolder as the tab
   * index; a file not in FileHolder (index -1) is ignored.
   */
  private void setIconAt(AbstractFileInfo file) {

    int index = FileHolder.getInstance().indexOf(file);
    if (index > -1) {
      // change icon and title if necessary
      WorkbenchTabbedPane.getInstance().setIconAt(index, FileConstants.setLoadedFileIcon(file));
      WorkbenchTabbedPane.getInstance().setTitleAt(index, FileConstants.getTitle(file));
     // Editable, non-temporary files keep their changed flag, which is passed back through
     // setHasChanges; read-only or temporary files have it cleared.
     if(!file.isReadOnly()&&!file.isTemporary()){
          file.setHasChanges(file.hasChanges());
        }
        else{
          file.setHasChanges(false);
        }
      }
    }


    /**
     * Shares one imported item. For a file the server share uses targetPath, while the tree and
     * FileHolder lookups use the handle's own full path, and an empty activity skips the share
     * without cancelling. For a folder an empty activity throws CancelActionException, and the
     * server reply is shown only when the handle's name is in selected.
     */
    public void importHandle(WorkbenchHandle handles, String targetPath, String activityID, List selected) throws Exception {
        String message = null;
        if (handles.isFile()) {
            if (StringUtil.isNullOrEmpty(activityID)) {
                activityID = getActivityID(handles.getFullPath(), null, null);
            }
            if (!StringUtil.isNullOrEmpty(activityID)) {
                ContentCatalogUtilities.share("FileShare", ((AbstractFileInfo) handles).getClassType(), targetPath, activityID);
                CMFileTreeModel model = FileBrowser.getFileTreeModel(handles.getFullPath());
                if (model != null) {
                    model.reloadTreeNodeIcons(handles.getParentFullPath(), "CheckedOutForEdit", false, false);
                }
                // Same local update as share(): an open copy becomes CheckedOutForCreate, shared
                // and checked out by the current user.
                AbstractFileInfo oldFile = FileHolder.getInstance().getFile(handles.getFullPath());
                if (oldFile != null) {
                    oldFile.setCheckedOutBy(HostConnection.getUserName());
                    oldFile.setState("CheckedOutForCreate");
                    oldFile.setShared(true);
                    FileHolder.getInstance().setCurrentFile(oldFile, FileHolder.FORCE_REFRESH);
                    setIconAt(oldFile);
                }
            }
            if (!StringUtil.isNullOrEmpty(message)) {
                if (selected.contains(handles.getName()))
                    WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message);
            }
        } else {
            if (StringUtil.isNullOrEmpty(activityID)) {
                activityID = getActivityID(handles.getFullPath(), null, null);
            }
            if (StringUtil.isNullOrEmpty(activityID)) {
                throw new CancelActionException();
            }
            message = ContentCatalogUtilities.share("FolderShare", null, handles.getFullPath(), activityID);
            CMFileTreeModel model = FileBrowser.getFileTreeModel(handles.getFullPath());
            if (model != null) {
                model.reloadTreeNodeIcons(handles.getFullPath(), "CheckedOutForCreate", false, false);
                model.reloadTreeNodeIcons(handles.getParentFullPath(), "CheckedOutForEdit", false, false);
            }
            if (!StringUtil.isNullOrEmpty(message)) {
                if (selected.contains(handles.getName()))
                    WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message);
            }
        }
    }


    /**
     * Shares one imported folder, asking for an activity when none is given; an empty choice
     * cancels the action. The folder node becomes CheckedOutForCreate and its parent
     * CheckedOutForEdit, and a non-empty reply is shown only when the folder's name is in
     * folderNodes.
     */
    public void importFolder(WorkbenchHandle handles, String targetPath, String activityID, List folderNodes) throws Exception {
   String message = null;
      if (StringUtil.isNullOrEmpty(activityID)) {
        activityID = getActivityID(handles.getFullPath(), null, null);
      }
      if (StringUtil.isNullOrEmpty(activityID)) {
        throw new CancelActionException();
      }
      message = ContentCatalogUtilities.share("FolderShare", null, handles.getFullPath(), activityID);
      CMFileTreeModel model = FileBrowser.getFileTreeModel(handles.getFullPath());
      if (model != null) {
        model.reloadTreeNodeIcons(handles.getFullPath(), "CheckedOutForCreate", false, false);
        model.reloadTreeNodeIcons(handles.getParentFullPath(), "CheckedOutForEdit", false, false);
      }
      if (!StringUtil.isNullOrEmpty(message)) {
          if (folderNodes.contains(handles.getName()))
        WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),message);
      }
  }

    /**
     * Handles a sync that failed with MDO_KPI_UPDATE_FAILED. KPI classes get the KPI-titled
     * dialog, and MDOPersistentDefinition and MDOJoinedDefinition, in any letter case, get the
     * MDO-titled one; both show the same message. YES repeats the file sync with true as the last
     * argument. Any other class, or NO, returns without a server call, and an exception from the
     * retry goes back to sync().
     */
    private void askForDropAndRecreate(String sClass, String fullPath) throws Exception {
            if(FileConstants.isKPI(sClass)){
                int result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("MDO_KPI_DATASET_DROP_ERROR"),Workbench.getLocalizer().getLabel("XTIT_KPI_WARNINGS"),JOptionPane.YES_NO_OPTION);
                     if(result==JOptionPane.YES_OPTION){
                            ContentCatalogUtilities.sync("FileSync", sClass, fullPath,true);
                     }
            } else if(sClass.equalsIgnoreCase("MDOPersistentDefinition")||sClass.equalsIgnoreCase("MDOJoinedDefinition")){
                int result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("MDO_KPI_DATASET_DROP_ERROR"),Workbench.getLocalizer().getLabel("XTIT_MDO_WARNINGS"),JOptionPane.YES_NO_OPTION);
                    if(result==JOptionPane.YES_OPTION){
                        ContentCatalogUtilities.sync("FileSync", sClass, fullPath,true);
                    }
            }
        }

    /**
     * Folder-sync warning; sync() shows it at most once per call and applies the answer to every
     * folder in the selection.
     */
    private int showWarningDialog(){
        return WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("MDO_KPI_WARNING"),Workbench.getLocalizer().getLabel("XTIT_MDO_KPI_WARNINGS"),JOptionPane.YES_NO_OPTION);
    }

    /**
     * Uses the same class choice and dialogs as askForDropAndRecreate, but returns the answer for
     * revert() to act on instead of syncing here.
     */
    private int askForDropAndRecreateWhileRevert(String sClass, String fullPath) throws Exception {
       // Stays -1 when the class matches neither branch and no dialog is shown, and revert()
       // treats that value like NO.
       int result =-1;
           if(FileConstants.isKPI(sClass)){
                 result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("MDO_KPI_DATASET_DROP_ERROR"),Workbench.getLocalizer().getLabel("XTIT_KPI_WARNINGS"),JOptionPane.YES_NO_OPTION);
           } else if(sClass.equalsIgnoreCase("MDOPersistentDefinition")||sClass.equalsIgnoreCase("MDOJoinedDefinition")){
                result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("MDO_KPI_DATASET_DROP_ERROR"),Workbench.getLocalizer().getLabel("XTIT_MDO_WARNINGS"),JOptionPane.YES_NO_OPTION);
           }
            return result;
        }

} // end of class ContentManagementAction
