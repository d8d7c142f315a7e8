/*
 * Imports local files and folders, picked in a file chooser, into the workbench folder selected in
 * the file browser. doWork checks the selected node, resolves the target path from the active
 * browser tab and splits the selection into plain files and directories. doImport then imports the
 * directories before the files, either on a ThreadCreator worker after a confirmation or directly,
 * and endProcess reports the outcome. Directories are walked by importFolderNode, which creates
 * each folder through importFolder and uploads each file through importFile as Base64; shared
 * targets go through content management under one activity ID. Calls share instance state
 * (autoOverwrite, filename, activityId, the rename pair), the static isTargetShared and folder,
 * and the inherited cancelExecution flag that many steps check so they can stop the run.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.io.FolderInfo;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.ClassFileFilter;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.WorkbenchFileChooser;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SelectLanguageDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.ResultHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.gui.MDOConflictsDialog;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

public class ImportAction extends IWorkbenchAction {
   /**
    * Seeded from the chooser's auto-overwrite choice and passed to checkExistsAndRenameOnImport.
    * Once a later prompt turns it true through CustomOptionPaneBuilder.shouldOverwrite, it stays
    * true for the rest of the run.
    */
   private boolean autoOverwrite = false;
   /**
    * Set only for meta bundle targets. When non-null, importFile and importFolder use it as the
    * target name in place of the source file's own name.
    */
   private String  filename = null;
   /**
    * Fetched on the first shared import that finds it empty, then reused for every later item in
    * the run.
    */
   private String  activityId = null;
   /**
    * Static, so it is shared by all instances. doWork assigns it only when the selected node holds
    * a WorkbenchHandle, so otherwise it keeps whatever value it last held.
    */
   static boolean  isTargetShared = false;
   /**
    * Static; doWork sets it to the selected node when that node is a WorkbenchFolder, and to null
    * otherwise.
    */
   static WorkbenchFolder folder = null;
   /**
    * Directories picked in the chooser. importFile reads its size to decide whether a non-empty
    * save result is thrown, and importFolder passes it to importHandle.
    */
   private List folderNodes = new ArrayList();
   private List files = new ArrayList();
   /**
    * Names of every picked item, in chooser order, passed to importHandle when a new file is
    * registered on a shared target.
    */
   private List<String> selected = new ArrayList<String>();

   /**
    * Tree node selected when the action started; beginFolderImport reads its depth for the
    * reserved-name check.
    */
   private DefaultMutableTreeNode nodeHandle = null;

   /**
    * Written by importFolder when the server path differs from the requested one. importFolderNode
    * reads the pair right after creating a folder, sends that folder's children to the renamed
    * path and clears the flag so it does not carry over to siblings.
    */
   private String renamedTargetPath = null;
   private boolean folderRenamed = false;

   /**
    * Drives the import from the UI. It returns false when the chooser is not approved, and the
    * inherited success value when the language dialog is cancelled or no language is chosen. It
    * returns true after finish(). On any exception it refreshes the target folder node and
    * rethrows.
    */
   @Override
   public boolean doWork() throws Exception {
      FolderInfo targetFolder = null;
      String targetFolderPath = null;
      try {
         // Ensure that the UI reflects that we're working on something
         WorkbenchFrame.getStatusBar().refreshLayout(true);

         // Get the selected node from the file browser
         nodeHandle = FileBrowser.getInstance().getSelectedNode();
         // A missing selection ends the action with a localized EndActionException rather than an
         // error.
         if (nodeHandle == null) {
            String msg = Workbench.getLocalizer().getMessage("SELECT_DIR_TO_IMPORT");
            throw new EndActionException(msg);
         } else {
            Object obj = nodeHandle.getUserObject();
            // Only folder nodes can receive an import; a file node ends the action the same way as
            // no selection.
            if (!(obj instanceof FolderInfo)) {
               String msg = Workbench.getLocalizer().getMessage("SELECT_DIR_TO_IMPORT");
               throw new EndActionException(msg);
            }
            // Checkout states that block the import: checked out by others (for create or not),
            // checked out for delete, and deployed. Each throws an LHException with its message
            // key.
            if (obj instanceof WorkbenchHandle) {
               String state = ((WorkbenchHandle) obj).getState();
               if ("CheckedOutByOthersForCreate".equals(state)) {
                  throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
               }
               if ("CheckedOutByOthers".equals(state)) {
                  throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
               }
               if ("CheckedOutForDelete".equals(state)) {
                  throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
               }
               if ("Deployed".equals(state)) {
                  throw new LHException("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");
               }
            }
            targetFolder = (FolderInfo) obj;
            WorkbenchFileChooser chooser = null;
            ClassFileFilter fileFilter = null;
            // Meta bundle targets ask for a language before the chooser opens. Cancelling, or
            // confirming with no language, returns without importing.
            if (Path.isMetaBundlesPath(targetFolder.FolderPath.split("/"))) {
               SelectLanguageDialog dialog = new SelectLanguageDialog(WorkbenchFrame
                     .getInstance());
               dialog.show();
               if (!dialog.wasOKPressed())
                  return success;
               if (dialog.getLanguage() == null) {
                  return success;
               } else {
                  // The name is the first path segment plus the language, e.g. FolderPath "A/B"
                  // with "de" gives "A_de.properties". FolderPath must contain a slash, since
                  // indexOf would return -1 and substring(0, -1) throws.
                  filename = targetFolder.FolderPath.substring(0, targetFolder.FolderPath.indexOf
                        ("/"))
                        + "_" + dialog.getLanguage() + "." + "properties";
               }
               fileFilter = new ClassFileFilter("Properties Files", "properties");
               chooser = WorkbenchFileChooser.getInstance(false);
               chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
               chooser.setFileFilter(fileFilter);
            } else {
               chooser = WorkbenchFileChooser.getInstance();
               fileFilter = new ClassFileFilter();
               filename = null;
            }
            // This filter, not the chooser's, limits which children importFolderNode lists inside
            // directories. sClass stays null so importFile works out each file's class from its
            // name.
            ClassFileFilter classFilter = new ClassFileFilter();
            String sClass = null;
            boolean isUserContent = false;
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            int returnVal = chooser.showOpenDialog(WorkbenchFrame.getInstance());
            // Any result other than APPROVE_OPTION ends the action without importing.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
               return false;
            }
            // The chooser's overwrite choice seeds the run-wide flag before any item is imported.
            autoOverwrite = chooser.shouldAutoOverwrite();
            File[] selectFiles = null;
            // Meta bundle targets take only the single selected file and require a "properties"
            // extension, case-insensitive. "x.PROPERTIES" passes and "x.txt" ends the action. A
            // name with no dot uses the whole name as the extension, so it fails too.
            if (Path.isMetaBundlesPath(targetFolder.FolderPath.split("/"))) {
               selectFiles = new File[1];
               selectFiles[0] = chooser.getSelectedFile();
               String fileExt = selectFiles[0].getName().substring(selectFiles[0].getName()
                     .lastIndexOf(".") + 1);
               if (!"properties".equalsIgnoreCase(fileExt)) {
                  throw new EndActionException(Workbench.getLocalizer()
                        .getError("FILETYPE_INVALID_FOR_LOC"));
               }
            } else {
               selectFiles = chooser.getSelectedFiles();
            }
            folder = (obj instanceof WorkbenchFolder) ? (WorkbenchFolder) obj : null;
            // Files and directories go to separate lists because directories are imported first,
            // recursively, and the file loop runs after them.
            for (File selectedFiles : selectFiles) {
               if (selectedFiles.isFile()) {
                  files.add(selectedFiles);
               } else {
                  folderNodes.add(selectedFiles);
               }
            }
            // Checks existence up front: the first missing path throws before anything is sent to
            // the server.
            selected = getSourceFileName(selectFiles);
            if (obj instanceof WorkbenchFolder) {
               WorkbenchFolder folder = (WorkbenchFolder) obj;
               // For a project folder, e.g. "Proj" on the WEB tab, the target becomes "Proj/WEB";
               // other folders use their full path unchanged.
               if (folder.isProject() && !Path.isMDOPath(folder.getFullPath().split("/")) && !Path
                     .isWebPath(folder.getFullPath().split("/")) && !Path
                     .isMetaPath(folder.getFullPath().split("/"))) {
                  int selectedFileBrowser = FileBrowser.getSelectedTabIndex();
                  // The tab index chooses the project subfolder: the content tab gives the project
                  // root, the others MIIOBJ, WEB and META-INF. This applies only to project folders
                  // not already inside an MDO, web or meta path.
                  switch (selectedFileBrowser) {
                  case FileBrowser.CONTENT_INDEX:
                     targetFolderPath = folder.getFullPath();
                     break;
                  case FileBrowser.MDO_INDEX:
                     targetFolderPath = folder.getFullPath() + "/"
                           + "MIIOBJ";
                     break;
                  case FileBrowser.WEB_INDEX:
                     targetFolderPath = folder.getFullPath() + "/"
                           + "WEB";
                     break;
                  case FileBrowser.META_INDEX:
                     targetFolderPath = folder.getFullPath() + "/"
                           + "META-INF";
                     break;
                  default:
                     targetFolderPath = folder.getFullPath();
                     break;
                  }
               } else {
                  targetFolderPath = folder.getFullPath();
               }
            }
            // Falls back to the FolderInfo path when the node is not a WorkbenchFolder or its full
            // path was null or empty.
            if (StringUtil.isNull(targetFolderPath)) {
               targetFolderPath = targetFolder.FolderPath;
            }
            // The shared flag decides, in importFolder and importFile, whether items go through
            // content management with an activity ID.
            if (nodeHandle != null && nodeHandle.getUserObject() instanceof WorkbenchHandle) {
               isTargetShared = ((WorkbenchHandle) nodeHandle.getUserObject()).isShared();
            }
            if (selectFiles == null) {
               throw new EndActionException(Workbench.getLocalizer().getError("NO_ITEM_SELECTED"));
            } else if (selectFiles != null) {
               // Always passes isUserContent false, so directory listings are filtered by
               // classFilter.
               doImport(targetFolderPath, folderNodes, files, chooser.isRunInBackground(), sClass,
                     false, classFilter);
            }
         }
      } catch (Exception e) {
         // Refreshes the tree so items imported before the failure show up, then rethrows to the
         // caller.
         if (targetFolder != null) {
            FileBrowser.refreshNode(targetFolderPath);
         }
         throw e;
      }
      // In background mode this runs as soon as the worker is started, possibly before the import
      // ends.
      finish();
      return true;
   }

   /**
    * Imports the directories first and the files second into one ResultHandler, then hands it to
    * endProcess. The background path runs only when the confirmation returns 0; any other answer
    * imports nothing and skips endProcess. The direct path lets exceptions reach doWork, while the
    * worker turns them into a failed result.
    */
   private void doImport(final String targetLocation, final List folderNodes, final List files,
                         boolean runInBackground, final String sClass, final boolean isUserContent,
                         final ClassFileFilter classFilter)
         throws Exception {
      try {
         ThreadCreator exporter = new ThreadCreator() {
            // Replaced by the handler beginFolderImport returns, so file results are merged into
            // the folder results.
            ResultHandler result = new ResultHandler();

            @Override
            public Object construct() {
               try {
                  result = beginFolderImport(targetLocation, folderNodes, sClass, isUserContent,
                        classFilter);
                  // A cancel during the folder pass skips all files and marks the result failed.
                  if (cancelExecution) {
                     interrupt();
                     result.setSuccess(false);
                     return result;
                  }
                  result.addResult(beginFileImport(targetLocation, files, sClass, isUserContent,
                        classFilter));
                  if (cancelExecution) {
                     interrupt();
                     result.setSuccess(false);
                     return result;
                  }
               } catch (Exception e) {
                  // Failures are kept in the result instead of thrown, so finished still calls
                  // endProcess and the user sees the error.
                  result.setSuccess(false);
                  result.addError(e);
               }
               return result;
            }

            @SuppressWarnings("synthetic-access")
            public void finished() {
               // get() returns the handler built by construct, which endProcess reports and uses
               // to refresh the target node.
               endProcess((ResultHandler) get(), sClass, targetLocation);
            }
         };

         if (runInBackground) {
            int confirmResult = WorkbenchOptionPane
                  .showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                        .getMessage("EXPORT_BEGIN"));
            if (confirmResult == 0)
               exporter.start();
         } else {
            // Same order as the worker, but run on the calling thread with no confirmation.
            ResultHandler result = beginFolderImport(targetLocation, folderNodes, sClass,
                  isUserContent, classFilter);
            result.addResult(beginFileImport(targetLocation, files, sClass, isUserContent,
                  classFilter));
            endProcess(result, sClass, targetLocation);
         }
      } catch (Exception e) {
         throw e;
      }
   }

   /**
    * Uploads each plain file to targetLocation, adding each result to a handler that starts out
    * successful. The catch sits outside the loop, so the first failing file stops the rest and
    * records "Error Importing name: message". A null list returns the empty successful handler.
    */
   private ResultHandler beginFileImport(String targetLocation, List files, String sClass,
                                         boolean isUserContent, ClassFileFilter classFilter) {
      ResultHandler threadResult = new ResultHandler(true);
      if (files == null) {
         return threadResult;
      } else {
         File userObj = null;
         try {
            int n = files.size();
            for (int i = 0; i < n; i++) {
               userObj = (File) files.get(i);
               // A null entry casts to null and fails this test, so it is skipped.
               if (userObj instanceof File) {
                  threadResult.addResult(importFile(userObj, targetLocation, sClass));
               }
            }
         } catch (Exception e) {
            threadResult.addError("Error Importing " + userObj.getName() + ": " + e
                  .getLocalizedMessage());
            threadResult.setSuccess(false);
            ConsoleLogger.error(e);
         } catch (Throwable t) {
            threadResult.setSuccess(false);
            threadResult.addError(t);
            ConsoleLogger.error(t);
         }
         return threadResult;
      }
   }

   /**
    * Imports each picked directory recursively and checks for cancellation before each one. A
    * reserved name refused here ends the pass with ResultHandler.Cancel, and results gathered so
    * far are not returned. Exceptions are rethrown after marking failure; other Throwables return
    * Cancel.
    */
   private ResultHandler beginFolderImport(String targetLocation, List folderNodes, String sClass,
                                           boolean isUserContent, ClassFileFilter classFilter)
         throws Exception {
      ResultHandler threadResult = new ResultHandler(true);
      if (folderNodes == null) {
         return threadResult;
      } else {
         File folderNode = null;
         boolean isNodeLevelTwo = false;
         try {
            int n = folderNodes.size();
            for (int i = 0; i < n; i++) {
               folderNode = (File) folderNodes.get(i);
               if (cancelExecution) {
                  threadResult.setSuccess(false);
                  return threadResult;
               } else {
                  if (nodeHandle != null) {
                     // Depth counts from the tree root, so level 2 is a node two steps below it;
                     // the reserved-name refusal applies only at that depth.
                     isNodeLevelTwo = (nodeHandle.getLevel() == 2);
                  }
                  // On the WEB, META and MDO tabs, a picked directory named WEB, META-INF or
                  // MIIOBJ respectively (case-insensitive) is refused as reserved.
                  if ((FileBrowser.getSelectedTabIndex() == FileBrowser.CONTENT_INDEX &&
                        (folderNode.getName()
                              .equalsIgnoreCase("Content")
                              && folderNode.getName()
                              .equalsIgnoreCase("WEB")) ||
                        (FileBrowser.getSelectedTabIndex() == FileBrowser.WEB_INDEX && folderNode
                              .getName().equalsIgnoreCase("WEB")) ||
                        (FileBrowser.getSelectedTabIndex() == FileBrowser.META_INDEX &&
                              folderNode.getName().equalsIgnoreCase(
                                    "META-INF")) ||
                        (FileBrowser.getSelectedTabIndex() == FileBrowser.MDO_INDEX &&
                              folderNode.getName()
                                    .equalsIgnoreCase("MIIOBJ")))
                        && isNodeLevelTwo) {
                     WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                           Workbench.getLocalizer().getError("RESERVED_FOLDER_NAME") + " : "
                                 + folderNode.getName());
                     threadResult.setSuccess(false);
                     return ResultHandler.Cancel;
                  } else {
                     threadResult.addResult(
                           importFolderNode(targetLocation, folderNode, threadResult, 0, sClass,
                                 isUserContent, classFilter));
                  }
               }
            }
            return threadResult;
         } catch (Exception e) {
            threadResult.setSuccess(false);
            throw e;
         } catch (Throwable t) {
            threadResult.setSuccess(false);
            // There was a problem, so cancel
            return ResultHandler.Cancel;
         }
      }
   }

   /**
    * Imports one file or directory and, for a directory, its children. Level 0 is a directory
    * picked in the chooser, and each recursion adds one. A failing file is recorded and the walk
    * goes on. A directory gets its own server folder unless its name is reserved for the tab, then
    * its children are imported into that folder. Web-path targets are then blown out on the
    * server.
    */
   private ResultHandler importFolderNode(String targetLocation, File folderNode,
                                          ResultHandler threadResult, int level, String sClass,
                                          boolean isUserContent, ClassFileFilter classFilter)
         throws Exception {
      // Callers pass the shared handler so nested errors collect in one place; a null gets a fresh
      // successful one.
      if (threadResult == null) {
         threadResult = new ResultHandler(true);
      }
      // New for each call, so it holds at most this node's target path.
      Collection cBlowoutFolders = new HashSet();
      if (cancelExecution) {
         threadResult.setSuccess(false);
         return ResultHandler.Cancel;
      }
      try {
         if (folderNode.isFile()) {
            // A file failure is recorded but not rethrown, so its siblings are still imported.
            try {
               importFile(folderNode, targetLocation, sClass);
            } catch (Exception e) {
               threadResult.addError("Error Importing " + folderNode.getName() + ": " + e
                     .getLocalizedMessage());
               threadResult.setSuccess(false);
               ConsoleLogger.error(e);
            } catch (Throwable ex) {
               threadResult.setSuccess(false);
               threadResult.addError("Error Importing " + folderNode.getName() + ": " + ex
                     .getLocalizedMessage());
               ConsoleLogger.error(ex);
            }
         } else if (folderNode.isDirectory()) {
            File[] subfiles = null;
            // isUserContent lists every child; otherwise only children accepted by classFilter are
            // imported. File.listFiles returns null if the directory cannot be read.
            if (isUserContent) {
               subfiles = folderNode.listFiles();
            } else {
               subfiles = folderNode.listFiles(classFilter);
            }
            String targetFolderName = "Empty";
            boolean errorOccurred = false;
            // A reserved name for the tab (WEB, META-INF or MIIOBJ, or Content or WEB on the
            // content tab) is not created as a folder.
            if ((FileBrowser.getSelectedTabIndex() == FileBrowser.CONTENT_INDEX && (folderNode
                  .getName().equalsIgnoreCase("Content")
                  || folderNode.getName().equalsIgnoreCase("WEB"))
                  || (FileBrowser.getSelectedTabIndex() == FileBrowser.WEB_INDEX && folderNode
                  .getName().equalsIgnoreCase("WEB"))
                  || (FileBrowser.getSelectedTabIndex() == FileBrowser.META_INDEX
                  && folderNode.getName()
                  .equalsIgnoreCase("META-INF"))
                  || (FileBrowser.getSelectedTabIndex() == FileBrowser.MDO_INDEX
                  && folderNode.getName()
                  .equalsIgnoreCase("MIIOBJ")))) {
               // At level 0 the children go into the first segment of targetLocation, e.g.
               // "Proj/WEB" gives "Proj". At level 1 an error dialog is shown and the children are
               // skipped.
               if (level == 0) {
                  targetFolderName = targetLocation.indexOf("/") < 0 ? targetLocation
                        : targetLocation.substring(0, targetLocation.indexOf("/"));
               } else if (level == 1) {
                  WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getError("IMPORT_SOURCE_ERROR") + " : " + folderNode
                              .getAbsolutePath() + "." + Workbench.getLocalizer()
                              .getError("RESERVED_FOLDER_NAME") + " : "
                              + folderNode.getName());
                  errorOccurred = true;
               }
            } else {
               // A normal directory becomes targetLocation/name on the server, e.g. "Proj/WEB" and
               // "img" give "Proj/WEB/img".
               targetFolderName = targetLocation + "/" + folderNode.getName();
               importFolder(folderNode, targetLocation, null);
               if (folderRenamed) {
                  targetFolderName = renamedTargetPath;
                  folderRenamed = false;
               }
            }
            // Checked after the folder is created so a cancel from its rename prompt stops the
            // walk before the children.
            if (cancelExecution) {
               threadResult.setSuccess(false);
               return ResultHandler.Cancel;
            }
            if (!errorOccurred) {
               int n = subfiles.length;
               for (int i = 0; i < n; i++) {
                  File selectedFile = subfiles[i];
                  threadResult.addResult(
                        importFolderNode(targetFolderName, selectedFile, threadResult, level + 1,
                              sClass, isUserContent, classFilter));
               }
            }
         }
         if (cancelExecution) {
            threadResult.setSuccess(false);
            return ResultHandler.Cancel;
         }

         // See if we should add this folder to the list of folders to blow out
         try {
            // The parent targetLocation is tested, not the new folder path; a failure is recorded
            // without stopping.
            if (Path.isWebPath(targetLocation.split("/"))) {
               cBlowoutFolders.add(targetLocation);
            }
         } catch (Exception e) {
            threadResult.addError(e);
            threadResult.setSuccess(false);
         }
         try {
            // Blows out each collected web folder; errors mark the result failed but the method
            // still returns normally.
            ServiceConnection conn = WorkbenchFrame.getServiceConnection();
            Iterator i = cBlowoutFolders.iterator();
            while (i.hasNext()) {
               ClientCatalogUtilities.Blowout(conn, (String) i.next());
            }
         } catch (Exception ex) {
            threadResult.setSuccess(false);
            threadResult.addError(ex);
         }
         return threadResult;
      } catch (Exception e) {
         // Marks the shared handler failed before rethrowing so callers holding it see the
         // failure.
         threadResult.setSuccess(false);
         throw e;
      }
   }

   /**
    * A method to reset the state of the UI when the thread has completed.
    *
    * @param threadResult The ResultHandler that contains the results of the thread execution.
    */
   private void endProcess(ResultHandler threadResult, String sClass, String sFolder) {
      // refresh the ui
      FileBrowser.refreshNode(sFolder);

      // A failed result shows its message only when there is one, and sets cancelExecution on this
      // action.
      if (threadResult.isSuccess()) {
         WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
               Workbench.getLocalizer().getMessage("IMPORT_COMPLETE"));
      } else {
         if (!StringUtil.isNullOrEmpty(threadResult.getMessageString())) {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                  threadResult.getMessageString());
         }
         cancelExecution = true;
      }

      //Restore the UI
      WorkbenchFrame.getStatusBar().refreshLayout(false);
   }

   /**
    * Creates one server folder for selectedFolder under targetPath. The path gets a slash and the
    * name appended, and one leading slash is removed, e.g. "" and "img" give "img".
    * checkExistsAndRenameOnImport may return a different path (recorded as a rename), null
    * (nothing is created) or throw CancelActionException (the run is cancelled). It returns
    * ResultHandler.Success unless cancelled.
    */
   public ResultHandler importFolder(File selectedFolder, String targetPath, String sClass)
         throws Exception {
      String originalName = null;
      String originalTargetPath = targetPath;
      if (filename != null) {
         originalName = filename;
      } else {
         originalName = selectedFolder.getName();
      }

      // Each cancel exit marks the shared ResultHandler.Success object and the inherited success
      // flag as failed, then returns Cancel.
      if (cancelExecution) {
         ResultHandler suc = ResultHandler.Success;
         suc.setSuccess(false);
         success = false;
         return ResultHandler.Cancel;
      }
      if (!targetPath.endsWith("/")) {
         targetPath = targetPath + "/" + originalName;
      } else {
         targetPath = targetPath + originalName;
      }
      if (cancelExecution) {
         ResultHandler suc = ResultHandler.Success;
         suc.setSuccess(false);
         success = false;
         return ResultHandler.Cancel;
      }
      if (targetPath.startsWith("/")) {
         targetPath = targetPath.substring(1, targetPath.length());
      }
      WorkbenchFolder FolderHandle = null;
      // The handle is built only for shared targets, marked CheckedOutForCreate, and passed to
      // importHandle for a new folder.
      if (isTargetShared) {
         FolderHandle = new WorkbenchFolder(targetPath);
         FolderHandle.setShared(isTargetShared);
         FolderHandle.setState("CheckedOutForCreate");
      }
      String saveResult = null;
      String newTargetPath = null;
      try {
         newTargetPath = WorkbenchUtils
               .checkExistsAndRenameOnImport(sClass, null, targetPath, autoOverwrite, null, false);
      } catch (CancelActionException e) {
         cancelExecution = true;
         ResultHandler suc = ResultHandler.Success;
         suc.setSuccess(false);
         success = false;
         return ResultHandler.Cancel;
      }
      if (newTargetPath != null) {
         if (!targetPath.equals(newTargetPath)) {
            folderRenamed = true;
            renamedTargetPath = newTargetPath;
            targetPath = newTargetPath;
         }
         // Reads the user's answer from the rename or overwrite prompt so later items reuse it.
         if (!autoOverwrite) {
            autoOverwrite = CustomOptionPaneBuilder.shouldOverwrite();
         }
         // Zero is treated as absent: a shared target imports over an existing folder and creates
         // a new one, and a non-shared target only creates when absent.
         int exists = ClientCatalogUtilities
               .Exists(WorkbenchFrame.getServiceConnection(), sClass,
                     targetPath);

         if (isTargetShared) {
            ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
            if (StringUtil.isNullOrEmpty(activityId)) {
               // The activity is looked up for the parent path the caller passed, not for the new
               // folder's path.
               activityId = cmAction.getActivityID(originalTargetPath, null, null);
            }
            if (!StringUtil.isNullOrEmpty(activityId)) {
               if (exists != 0) {
                  try {
                     saveResult = ContentCatalogUtilities
                           .folderImport(WorkbenchFrame.getServiceConnection(), targetPath, false,
                                 activityId);
                  } catch (ContentManagementException exe) {
                     // Refreshes the node so the tree matches the server before the error goes up.
                     FileBrowser.refreshNode(targetPath);
                     throw exe;
                  }
               } else {
                  saveResult = ClientCatalogUtilities
                        .GenericCreateFolder(WorkbenchFrame
                              .getServiceConnection(), sClass, targetPath);
                  cmAction.importHandle(FolderHandle, targetPath, activityId, folderNodes);
               }

            } else {
               // No activity ID means nothing is created for a shared target.
               saveResult = "";
            }
         } else {
            if (0 == exists) {
               saveResult = ClientCatalogUtilities
                     .GenericCreateFolder(WorkbenchFrame
                           .getServiceConnection(), sClass, targetPath);
            }
         }

      }
      return ResultHandler.Success;
   }

   /**
    * Uploads one file as Base64 to targetPath/name. With no sClass it derives the class from the
    * file name and may move web-type content under WEB. After the rename check, shared targets
    * import under the activity ID and others use GenericImport. On the MDO tab, a non-empty save
    * result for KPI or MDO definitions goes to the dataset conflict check. Otherwise a non-empty
    * save result is either thrown or handed back to the rename helper.
    */
   public ResultHandler importFile(File selectedFile, String targetPath, String sClass)
         throws Exception {
      String originalName = null;
      String subStringOne = "";
      String subStringTwo = "";
      String originalTargetPath = targetPath;
      if (filename != null) {
         originalName = filename;
      } else {
         originalName = selectedFile.getName();
      }
      // sClass is a parameter, so each call derives its own class and one file's class does not
      // carry over to the next.
      if (sClass == null || sClass.length() == 0) {
         sClass = FileConstants.getClass(originalName);
         if (sClass != null && (sClass.equalsIgnoreCase("SSCEDashboard") || sClass
               .equalsIgnoreCase("SSCETemplate"))) {
            sClass = "Content";
         }
         // ValueMap and GlobalMemory files are accepted only on the META tab. Any other tab cancels
         // the whole run, not just this file.
         if (("ValueMap".equals(sClass) || "GlobalMemory".equals(sClass))
               && FileBrowser.getSelectedTabIndex() != FileBrowser.META_INDEX) {
            cancelExecution = true;
            throw new Exception(
                  Workbench.getLocalizer().getError("INVALID_PATH_FOR_FILE_TYPE"));
         }
         // Web-type classes imported from any tab other than WEB or META are moved under WEB. On
         // the MDO tab, "Proj/MIIOBJ/x" becomes "Proj/WEB/x". Elsewhere, "Proj/Sub" splits into
         // "Proj/" and "/Sub" and becomes "Proj/WEB/Sub", and a bare "Proj" becomes "Proj/WEB".
         if (("ReferenceDocument".equals(sClass) || "ReferenceSchema".equals(sClass)
               || "ReferenceSchemaTypes".equals(sClass) || "Content".equals(sClass))
               && (FileBrowser.getSelectedTabIndex() != FileBrowser.WEB_INDEX
               && FileBrowser.getSelectedTabIndex() != FileBrowser.META_INDEX)) {
            if (FileBrowser.getSelectedTabIndex() == FileBrowser.MDO_INDEX) {
               targetPath = targetPath.replace("MIIOBJ", "WEB");
            } else if (targetPath.contains("/")) {
               subStringOne = targetPath.substring(0, targetPath.indexOf("/") + 1);
               subStringTwo = targetPath.substring(targetPath.indexOf("/"));
               if (!subStringOne.equals("") && !subStringTwo
                     .equals("") && subStringTwo.contains("/")) {
                  targetPath = subStringOne + "WEB" + subStringTwo;
               }
            } else {
               targetPath = targetPath + "/" + "WEB";
            }
         }
      }

      if (cancelExecution) {
         ResultHandler suc = ResultHandler.Success;
         suc.setSuccess(false);
         success = false;
         return ResultHandler.Cancel;
      }
      // Reads the whole file into memory before encoding.
      String encodedString = encodeObject(selectedFile);
      if (cancelExecution) {
         ResultHandler suc = ResultHandler.Success;
         suc.setSuccess(false);
         success = false;
         return ResultHandler.Cancel;
      }

      // Path building matches importFolder, e.g. "Proj/WEB" and "a.xml" give "Proj/WEB/a.xml".
      if (!targetPath.endsWith("/")) {
         targetPath = targetPath + "/" + originalName;
      } else {
         targetPath = targetPath + originalName;
      }

      if (targetPath.startsWith("/")) {
         targetPath = targetPath.substring(1, targetPath.length());
      }
      String saveResult = null;
      // Built on the path before any WEB move; with originalName it forms the file info that
      // importHandle registers.
      WorkbenchFolder tempFolderHandle = new WorkbenchFolder(originalTargetPath);
      if (isTargetShared) {
         tempFolderHandle.setShared(isTargetShared);
         tempFolderHandle.setState("CheckedOutForCreate");
      }
      String newTargetPath = null;
      // A cancel from the exists or rename prompt cancels the whole run, not just this file.
      try {
         newTargetPath = WorkbenchUtils
               .checkExistsAndRenameOnImport(sClass, null, targetPath, autoOverwrite, null, false);
      } catch (CancelActionException e) {
         ResultHandler suc = ResultHandler.Success;
         suc.setSuccess(false);
         cancelExecution = true;
         success = false;
         return ResultHandler.Cancel;
      }
      if (newTargetPath != null) {
         // The returned path is always used; file renames are not tracked the way folder renames
         // are.
         targetPath = newTargetPath;
         if (!autoOverwrite) {
            autoOverwrite = CustomOptionPaneBuilder.shouldOverwrite();
         }
         if (isTargetShared) {
            ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
            if (StringUtil.isNullOrEmpty(activityId)) {
               activityId = cmAction.getActivityID(originalTargetPath, null, null);
            }
            AbstractFileInfo targetFile = null;
            targetFile = FileInfoFactory.getFileObject(tempFolderHandle, originalName);
            if (!StringUtil.isNullOrEmpty(activityId)) {
               int exists = ClientCatalogUtilities
                     .Exists(WorkbenchFrame.getServiceConnection(), sClass,
                           targetPath);
               if (exists != 0) {
                  try {
                     // Loaded before the import overwrites it, so the conflict check can compare
                     // old and new column mappings.
                     MDODefinition originalFile = checkForOriginalFile(sClass, targetPath);
                     try {
                        saveResult = ContentCatalogUtilities
                              .fileImport(WorkbenchFrame
                                    .getServiceConnection(), sClass, targetPath, encodedString,
                                    false, false, activityId);
                     } catch (Exception e) {
                        // For KPI and MDO definitions the server's error text becomes the save
                        // result so the conflict dialog can show it; other classes rethrow.
                        if (FileConstants.isKPI(sClass) || sClass
                              .equalsIgnoreCase("MDOPersistentDefinition")) {
                           saveResult = e.getMessage();
                        } else {
                           throw e;
                        }
                     }
                     // Dataset checks run only on the MDO tab. A null from them becomes an empty save
                     // result.
                     if (FileBrowser.getSelectedTabIndex() == FileBrowser.MDO_INDEX) {
                        saveResult = (String) checkAndUpdateDataSet(saveResult, sClass,
                              encodedString, originalFile, targetPath, isTargetShared);
                        if (saveResult == null) {
                           saveResult = "";
                        }
                     }
                  } catch (ContentManagementException exe) {
                     FileBrowser.refreshNode(targetPath);
                     throw exe;
                  }
               } else {
                  // A file new to a shared target is imported, then registered with the activity
                  // when a save result came back.
                  saveResult = ClientCatalogUtilities.GenericImport(
                        WorkbenchFrame
                              .getServiceConnection(), sClass, targetPath, encodedString, false,
                        false);
                  if (saveResult != null) {
                     cmAction.importHandle(targetFile, targetPath, activityId, selected);
                  }
               }
            } else {
               saveResult = "";
            }
         } else {
            MDODefinition originalFile = checkForOriginalFile(sClass, targetPath);
            saveResult = ClientCatalogUtilities
                  .GenericImport(WorkbenchFrame.getServiceConnection(), sClass,
                        targetPath, encodedString, false, false);
            // Here isTargetShared is false, so checkAndUpdateDataSet returns only a ResultHandler
            // (returned as is) or null, which falls through to the save result check.
            if (FileBrowser.getSelectedTabIndex() == FileBrowser.MDO_INDEX) {
               ResultHandler result = (ResultHandler) checkAndUpdateDataSet(saveResult, sClass,
                     encodedString, originalFile, targetPath, isTargetShared);
               if (result != null) {
                  return result;
               }
            }
         }

         // A non-empty result ends the run with ErrorActionException when only files were picked.
         // When directories are part of the run, it goes back to checkExistsAndRenameOnImport with
         // the message so the walk can go on.
         if (saveResult.length() > 0) {
            if (folderNodes.size() <= 0) {
               throw new ErrorActionException(saveResult);
            } else {
               WorkbenchUtils
                     .checkExistsAndRenameOnImport(sClass, null, targetPath, false, saveResult,
                           true);
            }

         }
      }

      return ResultHandler.Success;
   }

   /**
    * PNG gets the image/png format and any other extension image/jpeg. ImageIO.read returns null
    * when no reader supports the file.
    */
   private String encodeImage(File selectedFile, String ext) throws Throwable {
      BufferedImage bufferedImage = ImageIO.read(selectedFile);
      String imageFormat = "";
      if (ext.equalsIgnoreCase("PNG")) {
         imageFormat = "image/png";
      } else {
         imageFormat = "image/jpeg";
      }
      return ImageUtilities.ImageToString(bufferedImage, imageFormat);
   }

   private byte[] getFileBytes(File selectedFile) throws Exception {
      return ClientCatalogUtilities.LocalFileSystemLoadBinary(selectedFile);
   }

   /**
    * Base64 output is ASCII, so decoding its bytes as UTF-8 gives the same characters.
    */
   private String encodeObject(File selectedFile) throws Exception {
      byte[] bytes = Base64Util.encode(getFileBytes(selectedFile));
      return new String(bytes, "UTF-8");
   }

   /**
    * Example: "Proj/WEB" and "a.xml" give "Proj/WEB/a.xml".
    */
   public String getTargetFileName(String targetFolderPath, File file) {
      return targetFolderPath + "/" + file.getName();
   }

   /**
    * Drops only the last extension, e.g. "a.b.xml" gives "Proj/a.b". A name with no dot makes
    * substring(0, -1) throw StringIndexOutOfBoundsException.
    */
   public String getTargetFileNameWithoutExt(String targetFolderPath, File file) {
      String name = file.getName();
      return targetFolderPath + "/" + name.substring(0, name.lastIndexOf("."));
   }

   @Override
   public String getDisplayClassName() {
      return Workbench.getLocalizer().getLabel("XMIT_IMPORT");
   }

   /**
    * Returns the names in the given order, so an empty array gives an empty list. The first path
    * that does not exist cancels the run, marks both success flags failed and throws INVALID_PATH
    * with the absolute path.
    */
   public List<String> getSourceFileName(File[] SourcePath) throws Exception {
      List<String> list = new ArrayList<String>();
      for (File source : SourcePath) {
         if (!source.exists()) {
            cancelExecution = true;
            ResultHandler suc = ResultHandler.Success;
            suc.setSuccess(false);
            success = false;
            throw new Exception(Workbench.getLocalizer().getError("INVALID_PATH") + ":" + " "
                  + source.getAbsolutePath());
         }
         String name = source.getName();
         list.add(name);
      }
      return list;
   }

   /**
    * Returns the parsed existing definition only when Exists returns 1 and the class is a KPI or
    * MDOPersistentDefinition; otherwise it returns null.
    */
   private MDODefinition checkForOriginalFile(String sClass, String targetPath) throws Exception {
      MDODefinition originalFile = null;

      // Check to see if the file we are saving over already exists.  If so, verify that we aren't loosing any columns from Datasets.
      int exists = ClientCatalogUtilities
            .Exists(WorkbenchFrame.getServiceConnection(), sClass, targetPath);

      if (exists == 1) {
         Document doc = ClientCatalogUtilities
               .GenericLoad(WorkbenchFrame.getServiceConnection(), sClass,
                     targetPath);

         if (FileConstants.isKPI(sClass)) {
            originalFile = KPIUtilities.xmlToDefinition(doc);
         } else if (sClass.equalsIgnoreCase("MDOPersistentDefinition")) {
            originalFile = MDOUtilities.xmlToDefinition(doc);
         }
      }

      // Reset the drop and remap state of the existing definition
      if (originalFile != null) {
         // Clears the flag on the loaded copy so the comparison starts from its plain state.
         originalFile.setDropAndRemapCache(false);
      }
      return originalFile;
   }

   /**
    * Runs after an import returned a non-empty save result. For KPI and MDO definitions it shows a
    * conflict dialog built from the old and new column mappings. On OK it re-imports with drop and
    * remap set. Returns null when saveResult is empty, for other classes, or when a non-shared
    * re-import still returns text. Otherwise it returns a String for shared targets and a
    * ResultHandler for the rest.
    */
   private Object checkAndUpdateDataSet(String saveResult, String sClass, String encodedString,
                                         MDODefinition originalFile, String targetPath,
                                         boolean isTargetShared) throws Exception {
      if (saveResult.length() > 0) {
         // Check to see if we have real conflicts
         if (FileConstants.isKPI(sClass)) {
            // The new definition is parsed back from the Base64 that was uploaded.
            KPIDefinition definition = KPIUtilities.xmlToDefinition(XMLHandler
                  .createDocument(Base64Util.decodeString(encodedString)));

            MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(),
                  Workbench.getLocalizer(),
                  Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
            // Take the column mapping information from the old and the new versions, and create a list the shows us how the original had been mapped.
            MDOConflictsInfo info = KPIUtilities
                  .checkColumnMappings((KPIDefinition) originalFile, definition);
            dialog.setMessageLabel(
                  Workbench.getLocalizer().getMessage("CONFIRM_CACHE_DELETION"));
            // The server's message is added as a delete entry so the dialog lists it with the
            // column conflicts.
            info.getDeleteMessages().put(saveResult, null);
            dialog.populate(info);
            dialog.setVisible(true);
            int result = dialog.getResult();
            // Any result other than OK_OPTION declines the import. A shared target gets an empty
            // save result, so the caller does not treat it as an error. A non-shared target cancels
            // the rest of the run.
            if (result != JOptionPane.OK_OPTION) {
               if (result == JOptionPane.NO_OPTION) {
                  if (isTargetShared) {
                     return "";
                  }
                  ResultHandler suc = ResultHandler.Success;
                  suc.setSuccess(false);
                  cancelExecution = true;
                  success = false;
                  return ResultHandler.Cancel;
               } else {
                  if (isTargetShared) {
                     return "";
                  }
                  ResultHandler suc = ResultHandler.Success;
                  suc.setSuccess(false);
                  cancelExecution = true;
                  success = false;
                  return ResultHandler.Cancel;
               }
            } else {
               definition.setDropAndRemapCache(true); //Tell the definition to drop and remap the cache
               // The changed definition is written to XML and Base64 again so the re-import
               // carries the drop and remap flag.
               Document doc = KPIUtilities.definitionToXML(definition);
               encodedString = Base64Util.encodeString(XMLHandler.outputXMLDoc(doc));
               if (isTargetShared) {
                  // A shared re-import returns the server's text directly, even when empty.
                  saveResult = ContentCatalogUtilities
                        .fileImport(WorkbenchFrame.getServiceConnection(),
                              sClass, targetPath, encodedString, false, false, activityId);
                  return saveResult;
               }
               saveResult = ClientCatalogUtilities.GenericImport(
                     WorkbenchFrame.getServiceConnection(), sClass, targetPath, encodedString, false,
                     false);
               // A non-empty second result returns null, so the non-shared caller goes on to check
               // its first save result.
               if (StringUtil.isEmpty(saveResult)) {
                  return ResultHandler.Success;
               }
            }

         } else if (sClass.equalsIgnoreCase("MDOPersistentDefinition")) {
            // Mirrors the KPI branch for MDO persistent definitions, using MDOUtilities with a
            // default titled dialog.
            MDODefinition definition = MDOUtilities.xmlToDefinition(XMLHandler
                  .createDocument(Base64Util.decodeString(encodedString)));

            MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(),
                  Workbench.getLocalizer());
            // Take the column mapping information from the old and the new versions, and create a list the shows us how the original had been mapped.
            MDOConflictsInfo info = MDOUtilities
                  .checkColumnMappings(originalFile, definition, false);
            dialog.setMessageLabel(
                  Workbench.getLocalizer().getMessage("CONFIRM_CACHE_DELETION"));
            info.getDeleteMessages().put(saveResult, null);
            dialog.populate(info);
            dialog.setVisible(true);
            int result = dialog.getResult();
            // As in the KPI branch, any answer but OK yields "" for shared targets and cancels the
            // run for the others.
            if (result != JOptionPane.OK_OPTION) {
               if (result == JOptionPane.NO_OPTION) {
                  if (isTargetShared) {
                     return "";
                  }
                  ResultHandler suc = ResultHandler.Success;
                  suc.setSuccess(false);
                  cancelExecution = true;
                  success = false;
                  return ResultHandler.Cancel;
               } else {
                  if (isTargetShared) {
                     return "";
                  }
                  ResultHandler suc = ResultHandler.Success;
                  suc.setSuccess(false);
                  cancelExecution = true;
                  success = false;
                  return ResultHandler.Cancel;
               }
            } else {
               definition.setDropAndRemapCache(true); //Tell the definition to drop and remap the cache
               Document doc = MDOUtilities.definitionToXML(definition);
               encodedString = Base64Util.encodeString(XMLHandler.outputXMLDoc(doc));
               if (isTargetShared) {
                  saveResult = ContentCatalogUtilities
                        .fileImport(WorkbenchFrame.getServiceConnection(),
                              sClass, targetPath, encodedString, false, false, activityId);
                  return saveResult;
               }
               saveResult = ClientCatalogUtilities.GenericImport(
                     WorkbenchFrame.getServiceConnection(), sClass, targetPath, encodedString, false,
                     false);
               if (StringUtil.isEmpty(saveResult)) {
                  return ResultHandler.Success;
               }
            }
         }

      }

      // Reached when saveResult is empty, the class is neither kind, or a non-shared re-import
      // returned text.
      return null;
   }

}
