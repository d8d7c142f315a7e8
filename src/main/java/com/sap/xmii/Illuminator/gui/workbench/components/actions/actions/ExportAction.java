/*
 * Exports the workbench items held in workHandles to the local file system. doWork sorts the
 * selection into single files and folder tree nodes, refuses any handle in the Deployed state, and
 * asks for a target through the shared WorkbenchFileChooser. doExport then exports folders before
 * files, either on the calling thread or on a ThreadCreator after a confirm dialog, and endExport
 * reports the combined ResultHandler. Folders are walked recursively by exportFolderNode, and each
 * file, loose or inside a folder, is fetched from the server and written by exportFile. The
 * cancelExecution flag is checked between steps, so a cancelled run stops early with the results
 * gathered so far.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.io.FolderInfo;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.WorkbenchFileChooser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.ResultHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.shared.utils.TreeFolderNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportAction extends IWorkbenchAction {
    /**
     * Static and set to true here; together with autoOverwrite being false it turns on the
     * rename-on-exists check in exportFile.
     */
    private static boolean checkFileOverwrite = true;
    /**
     * Taken from the chooser's auto-overwrite option after the save dialog closes; when true,
     * exportFile writes to the computed path without the rename check.
     */
    private boolean autoOverwrite = false;
    /**
     * Both lists are filled only by doWork; exportFile also reads folderNodes to decide whether
     * single-file targets get the rename check.
     */
    List folderNodes = new ArrayList();
    List files = new ArrayList();

    /**
     * Fails with NO_ITEM_SELECTED when nothing is selected, and with
     * TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE as soon as any handle reports the state Deployed.
     * Returns true after the dialog closes, whether it was approved or cancelled; in background
     * mode the export may still be running at that point.
     */
    @Override
    public boolean doWork() throws Exception {
        WorkbenchFrame.getStatusBar().refreshLayout(true);
        if (workHandles == null || workHandles.length == 0) {
            throw new LHException("NO_ITEM_SELECTED");
        } else {
            final int n = workHandles.length;
            for (int i = 0; i < n; i++) {
                String state = workHandles[i].getState();
                if( "Deployed".equals(state) ) {
                    throw new LHException("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");
                }

                if (workHandles[i].isFile()) {
                    files.add(workHandles[i]);
                } else {
                    // Folders are kept as tree nodes, looked up by full path, so the export can
                    // walk their children.
                    folderNodes.add(FileBrowser.getInstance().getNodeForPath(workHandles[i].getFullPath()));
                }
            }
            if (folderNodes == null && files == null) {
                throw new LHException("NO_ITEM_SELECTED");
            } else {
                // Both lists empty means no handle was added, which also covers an empty
                // workHandles loop.
                if (folderNodes != null && files != null && folderNodes.size() == 0 && files.size() == 0) {
                    throw new LHException("NO_ITEM_SELECTED");
                } else {
                    WorkbenchFileChooser chooser = WorkbenchFileChooser.getInstance();

                    // Any folder in the selection forces directory-only selection, because the
                    // chosen target becomes the parent directory.
                    if (folderNodes != null && folderNodes.size() > 0) {
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    }

                    // With exactly one file the chooser is prefilled with its name; for a non-web
                    // folder or a project the name first goes through FileConstants.checkName with
                    // the class type, the same adjustment exportFile makes.
                    if (files != null && files.size() == 1) {
                        AbstractFileInfo file = (AbstractFileInfo) files.get(0);
                        String targetFileName = file.getFileName();
                        if ((!file.getFolder().isWebFolder()) ||
                            file.getFolder().isProject()) {
                            targetFileName = FileConstants.checkName(file.getClassType(),targetFileName);
                        }
                        chooser.setSelectedFile(targetFileName);
                    } else if (files.size() > 1 || folderNodes.size() > 0) {
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    }
                    chooser.setAutoOverwriteVisible(true);

                    int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
                    // Read before the return value is checked, so the option is captured even when
                    // the dialog is cancelled.
                    autoOverwrite = chooser.shouldAutoOverwrite();
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = chooser.getSelectedFile();
                        if (selectedFile != null) {
                            doExport(selectedFile, folderNodes, files, chooser.isRunInBackground());
                        }
                    }
                    // Runs right after doExport returns, which in background mode is before the
                    // worker thread has finished.
                    finish();
                    return true;
                }
            }
        }
    }

    /**
     * Exports folders first, then files, and passes the merged result to endExport. In background
     * mode only a confirm result of 0 starts the thread; any other answer drops the export with no
     * message. The thread skips file export when cancelExecution is set after the folders, and
     * finished passes the construct result to endExport.
     */
    private void doExport(final File targetLocation, final List folderNodes, final List files, boolean runInBackground) throws Exception {
        ThreadCreator exporter = new ThreadCreator() {
            public Object construct() {
                ResultHandler result = beginFolderExport(targetLocation, folderNodes);
                if( cancelExecution ) {
                    interrupt();
                    return result;
                }
                result.addResult(beginFileExport(targetLocation, files));
                return result;
            }

            public void finished() {
                endExport((ResultHandler) get());
            }
        };
        if (runInBackground) {
            int confirmResult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("EXPORT_BEGIN"));
            if (confirmResult == 0) {
                exporter.start();
            }
        } else {
            // The foreground path runs both phases on the calling thread with no cancel check
            // between them.
            ResultHandler result = beginFolderExport(targetLocation, folderNodes);
            result.addResult(beginFileExport(targetLocation, files));
            endExport(result);
        }
    }

    /**
     * Exports each IFileInfo entry of files into targetLocation and merges each exportFile result;
     * other entries are skipped. The first Throwable ends the loop and is recorded as an error, so
     * the files after it are not exported. A null list yields a fresh ResultHandler(true).
     */
    private ResultHandler beginFileExport(File targetLocation, List files) {
        ResultHandler threadResult = new ResultHandler(true);
        if (files == null) {
            return threadResult;
        } else {
            try {
                int n = files.size();
                for (int i = 0; i < n; i++) {
                    Object userObj = files.get(i);
                    if (userObj instanceof IFileInfo) {
                        threadResult.addResult(exportFile(targetLocation, (IFileInfo) userObj));
                    }
                }
            } catch (Throwable t) {
                threadResult.addError(t);
            }
            return threadResult;
        }
    }

    /**
     * Exports each folder node in turn, checking cancelExecution before each one and returning
     * what has been gathered so far when it is set. A Throwable stops the remaining folders and is
     * recorded as an error.
     */
    private ResultHandler beginFolderExport(File targetLocation, List folderNodes) {
        ResultHandler threadResult = new ResultHandler(true);
        if (folderNodes == null) {
            return threadResult;
        } else {
            try {
                int n = folderNodes.size();
                for (int i = 0; i < n; i++) {
                    DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) folderNodes.get(i);
                    if (cancelExecution ) {
                        return threadResult;
                    }
                    // Level 0 marks a top-level folder, the only level where an existing target
                    // folder is renamed.
                    threadResult.addResult(exportFolderNode(targetLocation, folderNode, threadResult, 0));
                }
            } catch (Throwable t) {
                threadResult.addError(t);
            }
            return threadResult;
        }
    }

    /**
     * Shows EXPORT_COMPLETE on success, otherwise a warning with the collected messages, then
     * refreshes the status bar layout.
     */
    private void endExport(ResultHandler result) {
        if( result.isSuccess() ) {
            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("EXPORT_COMPLETE"));
        } else {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), result.getMessageString());
        }
        WorkbenchFrame.getStatusBar().refreshLayout(true);
    }

    /**
     * Recreates one folder node under targetLocation and exports its children, recursing into
     * subfolders with level + 1 and the same threadResult. A failing file is logged and added as a
     * message so its siblings are still exported; a child that is neither IFileInfo nor FolderInfo
     * is recorded as an error.
     */
    private ResultHandler exportFolderNode(File targetLocation, DefaultMutableTreeNode folderNode, ResultHandler threadResult, int level) throws Exception {
        if (threadResult == null) {
            threadResult = new ResultHandler(true);
        }
        // An unloaded TreeFolderNode is expanded first so its children exist in the tree before
        // they are enumerated below.
        if( folderNode instanceof TreeFolderNode && ! ((TreeFolderNode)folderNode).isLoaded()) {
            FileBrowser.getInstance().getFileTreeModel().expandPath(((WorkbenchHandle) folderNode.getUserObject()).getFullPath());
        }

        FolderInfo folder = (FolderInfo) folderNode.getUserObject();

        File targetFolder = new File(targetLocation, folder.FolderName);
        // Only a top-level target that already exists is checked; the path returned by
        // checkExistsAndRenameOnExport replaces it, and nested folders are then created inside
        // that path.
        if( level == 0 && targetFolder.exists() ) {
            String newFolderName;

            newFolderName = WorkbenchUtils.checkExistsAndRenameOnExport(null, null, targetFolder.getAbsolutePath());
            File newFolder = new File(newFolderName);

            targetFolder = newFolder;
        }
        if( cancelExecution ) {
            return threadResult;
        }
        // mkdirs also creates any missing parent directories; its return value is not checked.
        targetFolder.mkdirs();
        if( cancelExecution ) {
            return threadResult;
        }
        Enumeration children = folderNode.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children.nextElement();
            if( cancelExecution ) {
                return threadResult;
            }
            Object userObj = childNode.getUserObject();
            if (userObj instanceof IFileInfo) {
                try {
                    exportFile(targetFolder, (IFileInfo) userObj);
                } catch (Throwable t) {
                    String msg = "Error Exporting " + userObj.toString() + ": " + t.getMessage();
                    ConsoleLogger.error(msg);
                    threadResult.addError(msg);
                }
            } else if (userObj instanceof FolderInfo) {
                threadResult.addResult(exportFolderNode(targetFolder, childNode, threadResult, level + 1));
            } else {
                threadResult.addError("Unknown file type for " + userObj.getClass().getName());
            }
        }
        return threadResult;
    }

    /**
     * Fetches the item's XML document through GenericExport, fails with OBJECT_NOT_FOUND on null
     * or with the text of a fatal error element if the document has one, then writes it to disk.
     * The target is targetFolder plus the file name, or the file picked in the chooser when
     * targetFolder is null; a cancelled chooser returns Success without writing. Each
     * cancelExecution checkpoint before a disk step returns Cancel.
     */
    public ResultHandler exportFile(File targetFolder, IFileInfo file) throws Exception {
        Document content = ClientCatalogUtilities.GenericExport(HostConnection.getServiceConnection(), file.getClassType(), file.getFullName(), false);
        if (content == null) {
            throw new LHException("OBJECT_NOT_FOUND");
        }
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(content);
        if (eError != null) {
            throw new LHException(XMLHandler.getNodeValue(eError));
        }

        String stringContent = XMLHandler.outputXMLDoc(content);
        String encodedContent = null, ssceLinkedMetdata = null;
        try {
            // Payloads 3 and 4 are read as encoded strings; a failure is only logged at debug
            // level, leaving both null so the plain XML string is written below.
            encodedContent = UserContentInfo.getPayloadAsEncodedString(content, 3);
            ssceLinkedMetdata = UserContentInfo.getPayloadAsEncodedString(content, 4);
        } catch (Exception ex) {
            ConsoleLogger.debug(ex);
        }
        String targetFileName = file.getFileName();
        String className = file.getClassType();
        if ((!file.getFolder().isWebFolder()) ||
            file.getFolder().isProject()) {
            targetFileName = FileConstants.checkName(className, targetFileName);
        }
        if( cancelExecution ) {
            return ResultHandler.Cancel;
        }
        File selectedFile = null;
        if (targetFolder == null) {
            WorkbenchFileChooser chooser = WorkbenchFileChooser.getInstance();

            int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                selectedFile = chooser.getSelectedFile();
            }
        } else {
            selectedFile = targetFolder;
        }
        if (selectedFile == null) {
            return ResultHandler.Success;
        }
        if( cancelExecution ) {
            return ResultHandler.Cancel;
        }
        // A directory target is created if needed and the file name is appended, for example
        // folder /tmp/out with name Report gives /tmp/out/Report.
        if (selectedFile.isDirectory()) {
            selectedFile.mkdirs();
            File tempFile = new File(selectedFile, targetFileName);
            selectedFile = tempFile;
        }
        if( cancelExecution ) {
            return ResultHandler.Cancel;
        }
        String targetPath = selectedFile.getAbsolutePath();
        // The rename check runs only when autoOverwrite is off, checkFileOverwrite is set and the
        // export contains no folders, since folder exports rely on renaming the top-level folder.
        // A failed check is logged as a warning and the unchanged path is used.
        if (! autoOverwrite && checkFileOverwrite) {
            try {
                if (folderNodes.size() == 0) {
                    targetPath = WorkbenchUtils.checkExistsAndRenameOnExport(className, null,selectedFile.getAbsolutePath());
                }
            } catch (Exception ex) {
                ConsoleLogger.warn("Error on local file check: " + ex.getLocalizedMessage());
            }
        }
        if( cancelExecution ) {
            return ResultHandler.Cancel;
        }
        // Writer choice: an item whose full name maps to the class SSCETemplate is saved through
        // LocalFileSystemSaveDecodeURL, a non-empty encoded payload is saved as encoded content,
        // and anything else as the XML string.
        if (FileConstants.getClass(file.getFullName()).equalsIgnoreCase("SSCETemplate")) {
            ClientCatalogUtilities.LocalFileSystemSaveDecodeURL(targetPath, encodedContent);
        } else if (encodedContent != null && encodedContent.length() > 0) {
            ClientCatalogUtilities.LocalFileSystemSaveEncodedContent(targetPath, encodedContent);
        } else {
            ClientCatalogUtilities.LocalFileSystemSave(targetPath, stringContent);
        }

        // When payload 4 was read, it is written next to the main file at the same path with .cemd
        // appended.
        if (ssceLinkedMetdata != null) {
            ClientCatalogUtilities.LocalFileSystemSave(targetPath + ".cemd", ssceLinkedMetdata);
        }

        return ResultHandler.Success;
    }


    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_EXPORT");
    }


}
