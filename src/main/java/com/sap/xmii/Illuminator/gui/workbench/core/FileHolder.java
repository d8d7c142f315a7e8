/*
 * Keeps the workbench's ordered list of open files and the one selected as current, behind a
 * single lazily created instance. Files enter through addFile, which numbers untitled files and
 * selects them. They leave through the removeFiles, removeFile and removeAll paths, which destroy
 * each file and move the selection to a neighbour, and setFile replaces a file in place. Each
 * change notifies the registered IFileHolderListener objects with the affected indexes or file.
 * The closeDeletedFiles methods check open files against the repository and drop those reported
 * missing.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesPanel;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the open files as a singleton
 */
public class FileHolder {

    public static final int REFRESH_IF_NOT_THERE = 0;
    public static final int FORCE_REFRESH = 1;

    // make things easier - numbering of untitled file
    private int untitledCount = 0;

    /**
     * Created on the first addFileListener call; until then every fire method returns at once.
     */
    private Collection fileListeners = null;
    private AbstractFileInfo currentFile = null;
    private List<AbstractFileInfo> fileList = null;

    private static FileHolder instance = null;

    private FileHolder() {
        this.fileList = new ArrayList<AbstractFileInfo>();
    }

    /**
     * Rechecks under the class lock so threads that pass the first null check together do not each
     * create an instance.
     */
    public static FileHolder getInstance() {
        if (instance == null) {
            synchronized (FileHolder.class) {
                if (instance == null) {
                    instance = new FileHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Get the file in the current file holder
     *
     * @param filePath the String
     */
    public AbstractFileInfo getFile(String filePath) {
        // Matching is an exact comparison of full paths, and the first match in list order wins; a
        // null path finds nothing.
        if (filePath == null) {
            return null;
        }
        Iterator<AbstractFileInfo> i = this.fileList.iterator();
        AbstractFileInfo file;
        while (i.hasNext()) {
            file = i.next();
            if (file.getFullPath().equals(filePath)) {
                return file;
            }
        }
        return null;
    }

    public AbstractFileInfo getFile(int index) {
        if (index < 0 || index >= this.fileList.size()) {
            return null;
        } else {
            return this.fileList.get(index);
        }
    }

    public void setFile(int index, AbstractFileInfo file) {
        if (index < 0 || index >= this.fileList.size()) {
            return;
        } else {
            AbstractFileInfo originalFile = this.fileList.get(index);
            // Whether the replaced entry was current is recorded before the swap, because
            // afterwards the list no longer holds it and the selection must move to the new file.
            boolean targetIsCurrent = originalFile.equals(currentFile);

            this.fileList.set(index, file);
            // Listeners learn of the replacement as a rename at that index.
            this.fireFilesRenamed(new int[]{index});

            if (targetIsCurrent) {
                this.setCurrentFile(file);
            }
        }
    }

    public void replaceFile(AbstractFileInfo original, AbstractFileInfo target) {
        // A file not held yet is added instead, so addFile's untitled naming and selection apply
        // to it.
        int originalIdx = this.indexOf(original);
        if (originalIdx < 0) {
            this.addFile(target);
        } else {
            this.setFile(originalIdx, target);
        }
    }

    public boolean exists(AbstractFileInfo file) {
        if (file == null) {
            return false;
        }
        Iterator<AbstractFileInfo> i = this.fileList.iterator();
        AbstractFileInfo f;
        while (i.hasNext()) {
            f = i.next();
            if (file.equals(f)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the current File index
     */
    public int getCurrentIndex() {
        return this.fileList.indexOf(this.currentFile);
    }

    /**
     * Returns the current File
     */
    public AbstractFileInfo getCurrentFile() {
        return this.currentFile;
    }

    public void refreshCurrentFile() {
        this.setCurrentFile(this.getCurrentFile(), FileHolder.FORCE_REFRESH);
    }

    public void clearCurrentFile() {
        this.currentFile = null;
        this.fireCurrentFileChanged();
    }

    public void setCurrentFile(AbstractFileInfo file) {
        this.setCurrentFile(file, FileHolder.REFRESH_IF_NOT_THERE);
    }

    /**
     * Set the current file object
     */
    public void setCurrentFile(AbstractFileInfo targetFile, int refreshBehavior) {
        if (targetFile == null) {
            this.clearCurrentFile();
            return;
        }

        // The target is matched by equals against the list, and the held instance, not the
        // argument, becomes current; a target that matches no entry leaves the selection unchanged
        // and fires nothing.
        Iterator<AbstractFileInfo> i = this.fileList.iterator();
        AbstractFileInfo iterFile;
        while (i.hasNext()) {
            iterFile = i.next();
            if (targetFile.equals(iterFile)) {

                if (!this.exists(targetFile)) {
                    this.addFile(targetFile);
                }

                // With REFRESH_IF_NOT_THERE, reselecting the current file is a no-op;
                // FORCE_REFRESH, as used by refreshCurrentFile, fires the change again.
                if (this.currentFile != null
                        && iterFile.equals(this.currentFile)
                        && refreshBehavior == FileHolder.REFRESH_IF_NOT_THERE) {
                    return;
                }
                this.currentFile = iterFile;
                fireCurrentFileChanged();

                return;
            }
        }
    }

    public void setCurrentFile(int index) {
        // An out-of-range index, such as the -1 that doRemove passes once the list is empty,
        // clears the selection.
        if (index < 0 || index >= this.fileList.size()) {
            this.clearCurrentFile();
        } else {
            this.setCurrentFile(this.fileList.get(index));
        }
    }

    /**
     * Add a catalog object to the current file holder
     *
     * @param handle the handle of the file
     */
    public void addFile(WorkbenchHandle handle) {
        if (handle == null) {
            return;
        }
        // Non-file handles are ignored; file handles are cast to AbstractFileInfo.
        if (!handle.isFile()) {
            return;
        }

        AbstractFileInfo file = (AbstractFileInfo) handle;

        // Titled files, files already held and names ending in .properties keep their names and
        // are appended only if not yet present, without changing the current file.
        if (!file.isUntitled() || this.exists(file) || file.getName().endsWith(".properties")) {
            if (!this.exists(file)) {
                this.fileList.add(file);
                this.fireFileAdded(file);
            }
            return;
        }

        String fileExt = "";
        // The extension starts at the first dot, so a name like report.data.xml keeps .data.xml.
        int extIndex = file.getFileName().indexOf(".");
        if (extIndex != -1) {
            fileExt = file.getFileName().substring(extIndex);
        }

        // if all untitled files are closed, reset untitledCount to 0
        boolean resetUntitled = true;
        // The check runs before the new file is added, so numbering restarts only when no untitled
        // file is open.
        for (AbstractFileInfo oldFile : this.fileList) {
            if (oldFile.isUntitled()) {
                resetUntitled = false;
                break;
            }
        }
        if (resetUntitled) {
            this.untitledCount = 0;
        }

        // With the counter at 0, the name becomes the localized untitled label followed by (0) and
        // the extension; the next untitled file gets (1) while this one stays open.
        file.setFileName(Workbench.getLocalizer().getLabel("XDSC_UNTITLED") + "(" + this.untitledCount + ")" + fileExt);

        this.untitledCount++;
        this.fileList.add(file);
        this.fireFileAdded(file);
        // Only untitled files become current when added.
        this.setCurrentFile(file);
    }

    /**
     * Add a number of files to the current file holder
     *
     * @param fileList The file List
     */
    public void addFiles(Collection fileList) {
        // Each element is cast to AbstractFileInfo, so any other element type throws
        // ClassCastException.
        Iterator i = fileList.iterator();
        while (i.hasNext()) {
            this.addFile((AbstractFileInfo) i.next());
        }
    }

    /**
     * Remove a group of files from the current file holder
     *
     * @param workObjects The files to remove
     */
    public int[] removeFiles(Object[] workObjects) {
        if (workObjects == null) {
            return new int[0];
        }

        // Slot i reports the index workObjects[i] had when it was removed, or -1 if it was not
        // held; because the list shrinks between removals, removing A and B from [A, B, C] reports
        // 0 and 0.
        int[] removedIndex = new int[workObjects.length];

        int n = workObjects.length;
        for (int i = 0; i < n; i++) {
            if (workObjects[i] instanceof AbstractFileInfo) {
                removedIndex[i] = this.doRemove((AbstractFileInfo) workObjects[i]);
            }
        }
        // Listeners get one batch event after all removals rather than one per file.
        this.fireFilesRemoved(removedIndex);

        return removedIndex;
    }

    /**
     * Remove a group of files from the current file holder
     * currently, the element of removedIndex array will be -1 if the object deleted
     * is a folder
     *
     * @param workObjects The files or folder paths to remove
     */
    public int[] removeFiles(Collection workObjects) {
        if (workObjects == null) {
            return new int[0];
        }

        int count = 0;
        int[] removedIndex = new int[workObjects.size()];

        Iterator i = workObjects.iterator();
        Object obj;
        while (i.hasNext()) {
            obj = i.next();
            if (obj instanceof AbstractFileInfo) {
                removedIndex[count] = this.doRemove((AbstractFileInfo) obj);
            } else if (obj instanceof String) {
                // A String is taken as a folder path: its files are removed through removeFile,
                // each with its own fileRemoved event, and its slot reports -1.
                this.removeAllSubFiles((String) obj);
                removedIndex[count] = -1;
            }
            count++;
        }
        this.fireFilesRemoved(removedIndex);

        return removedIndex;
    }

    public void removeAllSubFiles(String folderPath) {
        if (folderPath == null) {
            return;
        }

        folderPath = folderPath + "/";
        // Iterating a snapshot keeps the loop valid while removeFile shrinks the live list.
        AbstractFileInfo[] files = this.getAllFiles();

        int nFiles = files.length;
        for (int i = 0; i < nFiles; i++) {
            if (files[i].getFullPath().startsWith(folderPath)) {
                this.removeFile(this.indexOf(files[i]));
            }
        }
    }

    /**
     * Remove a file from the current file holder
     *
     * @param index The index of the file to remove
     */
    public int removeFile(int index) {
        // A negative index removes nothing and is reported to listeners as -1.
        int idx = this.doRemove(index);
        this.fireFileRemoved(idx);

        return idx;
    }

    public void removeAll() {
        // Each file is destroyed through doRemove on a copied array, which may also move and
        // announce the current selection; the final clear and the single allFilesRemoved event
        // follow.
        AbstractFileInfo[] files = this.fileList.toArray(new AbstractFileInfo[0]);
        AbstractFileInfo file;
        int n = files.length;
        for (int i = 0; i < n; i++) {
            file = files[i];
            this.doRemove(file);
        }

        this.fileList.clear();
        this.fireAllFilesRemoved();
    }

    private int doRemove(AbstractFileInfo file) {
        return this.doRemove(this.indexOf(file));
    }

    /**
     * Destroys the file, drops it and, if it was current, selects the entry that slid into its
     * index, or index 0 when it was last. Removing current C from [A, B, C, D] selects D, removing
     * current D selects A, and emptying the list clears the selection. It returns the given index
     * without firing a removal event, leaving that to callers.
     */
    private int doRemove(int index) {
        if (index < 0) {
            return -1;
        }
        AbstractFileInfo file = this.getFile(index);
        file.destroy();
        if (this.fileList.contains(file)) {
            this.fileList.remove(file);

            if (file.equals(this.currentFile)) {
                if (this.fileList.size() > 0) {
                    int newIndex = 0;
                    if (index > -1 && index < this.fileList.size()) {
                        newIndex = index;
                    }
                    this.setCurrentFile(newIndex);
                } else {
                    this.setCurrentFile(-1);
                }
            }
        }

        file = null;
        System.gc();

        return index;
    }

    public int indexOf(AbstractFileInfo file) {
        if (file == null) {
            return -1;
        }

        Iterator i = fileList.iterator();
        AbstractFileInfo iter;
        int count = 0;

        while (i.hasNext()) {
            iter = (AbstractFileInfo) i.next();
            if (iter.equals(file)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Both the full path and the class type must match, so one path can be held under several
     * class types.
     */
    public int indexOf(String fullPath, String sClass) {
        if (fullPath == null) {
            return -1;
        }

        Iterator i = fileList.iterator();
        AbstractFileInfo iter;
        int count = 0;

        while (i.hasNext()) {
            iter = (AbstractFileInfo) i.next();
            if (iter.getFullPath().equals(fullPath) && iter.getClassType().equals(sClass)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    public void addFileListener(IFileHolderListener listener) {
        // The HashSet ignores duplicates, so a listener registered twice is notified once per
        // event, in set order rather than registration order.
        if (this.fileListeners == null) {
            this.fileListeners = new HashSet();
        }

        if (!this.fileListeners.contains(listener)) {
            this.fileListeners.add(listener);
        }
    }

    private void fireFileHolderChanged() {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.fileContentsChanged();
        }
    }

    private void fireCurrentFileChanged() {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.currentFileSelectionChanged(this.currentFile);
        }
    }

    private void fireFileAdded(AbstractFileInfo file) {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.fileAdded(file);
        }
    }

    private void fireFileRemoved(int oldSelectedIndex) {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.fileRemoved(oldSelectedIndex);
        }
    }

    private void fireFilesRenamed(int[] oldSelectedIndex) {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.filesRenamed(oldSelectedIndex);
        }
    }

    private void fireFilesRemoved(int[] oldSelectedIndex) {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.filesRemoved(oldSelectedIndex);
        }
    }

    private void fireAllFilesRemoved() {
        if (this.fileListeners == null) {
            return;
        }

        Iterator i = this.fileListeners.iterator();
        IFileHolderListener listener;
        while (i.hasNext()) {
            listener = (IFileHolderListener) i.next();
            listener.allFilesRemoved();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it bypass listener
     * notification.
     */
    public synchronized List getAllFileList() {
        return this.fileList;
    }

    /**
     * Returns a snapshot array that callers may iterate while the holder changes.
     */
    public synchronized AbstractFileInfo[] getAllFiles() {
        return this.fileList.toArray(new AbstractFileInfo[this.fileList.size()]);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CurrentFile=" + getCurrentFile() + ";\n");

        Iterator i = this.fileList.iterator();
        while (i.hasNext()) {
            AbstractFileInfo file = (AbstractFileInfo) i.next();
            buffer.append("File: " + file.getDisplayName() + ";");
        }

        return buffer.toString();
    }

    /**
     * If the opening files have been deleted in Repository, a dialog is popped up asking user to confirm removing the deleted files..
     */
    public void closeDeletedFiles() {
        List<AbstractFileInfo> removedFiles = new ArrayList<AbstractFileInfo>();
        final AbstractFileInfo[] openFileList = this.getAllFiles();

        AbstractFileInfo file;
        int n = openFileList.length;
        for (int i = 0; i < n; i++) {
            file = openFileList[i];
            // Only titled, loaded, non-temporary files are checked against the repository.
            if (file.isUntitled() || !file.isLoaded() || file.isTemporary()) {
                continue;
            }

            try {
                int result = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), file);
                // A result of zero or less counts as deleted; a failed check is logged and leaves
                // the file open.
                if (result <= 0) {
                    removedFiles.add(file);
                }
            } catch (Exception e) {
                ConsoleLogger.error(e);
            }
        }

        if (removedFiles.size() > 0) {
            // The user confirms which of the missing files to close, and only the handles selected
            // in the dialog are removed after OK.
            BatchFilesDialog dialog = new BatchFilesDialog(Workbench.getLocalizer().getLabel("XTIT_FILE_LIST"),
                    Workbench.getLocalizer().getMessage("FILES_DO_NOT_EXIST"),
                    removedFiles.toArray(new AbstractFileInfo[0]), BatchFilesPanel.SAVE);
            dialog.setVisible(true);
            if (dialog.wasOKPressed()) {
                this.removeFiles(dialog.getSelectedHandles());
            }

        }

    }

    /**
     * If the opening files have been deleted in Repository, they will be silently removed from the opening file list without asking.
     */
    public void closeDeletedFilesWithoutCheck() {
        List<AbstractFileInfo> removedFiles = new ArrayList<AbstractFileInfo>();
        final AbstractFileInfo[] openFileList = getAllFiles();

        AbstractFileInfo file;
        int n = openFileList.length;
        for (int i = 0; i < n; i++) {
            file = openFileList[i];
            if (file.isUntitled() || !file.isLoaded() || file.isTemporary()) {
                continue;
            }

            try {
                int result = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), file);
                if (result <= 0) {
                    removedFiles.add(file);
                }
            } catch (Exception e) {
                ConsoleLogger.error(e);
            }
        }

        // All missing files are removed in one removeFiles call, so listeners get a single batch
        // event.
        if (removedFiles.size() > 0) {
            removeFiles(removedFiles);
        }
    }
}
