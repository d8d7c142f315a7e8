/*
 * Handles the open command: it collects the selected file handles, lets the user save any that are
 * already loaded and have unsaved changes, and then loads the files. Loading runs in the Loader
 * worker, either on its own thread or directly on the calling thread, depending on isThreads(). In
 * both cases finish() receives the list of files that loaded and the last one that loaded. It adds
 * those files to the FileHolder, makes the last one current and moves keyboard focus into its
 * editor. The workHandles, success and cancelExecution fields are shared between doWork, the
 * Loader and the save loop.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSyntaxPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Generic Loading Function.
 */
public class LoadAction extends IWorkbenchAction {
    /**
     * Sets the menu label from the localized XMIT_OPEN label, the load icon, Ctrl+O as the
     * accelerator and O as the mnemonic.
     */
    public LoadAction() {
        putValue(NAME, Workbench.getLocalizer().getLabel("XMIT_OPEN"));
        putValue(SMALL_ICON, WorkbenchIcons.LOAD_ICON);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
                ActionEvent.CTRL_MASK));
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
    }

    /**
     * doWork() - For Loading Files
     */
    protected boolean doWork() throws Throwable {
        // The hourglass stays on for the whole action. It is turned off only while the modal save
        // dialog waits for the user.
        GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
        WorkbenchFrame.getStatusBar().refreshLayout(true);
        // If it's nothing, handle it.
        if ((workHandles == null) || (workHandles.length == 0)) {
            // With nothing selected, the action warns and returns true, so an empty selection is
            // not reported as a failure.
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("SELECT_A_FILE"));
            return true;
        }
        // Files to load, and loaded files with unsaved changes
        @SuppressWarnings("rawtypes")
        Collection cLoadTargets = new ArrayList();
        @SuppressWarnings("rawtypes")
        Collection cCheckSaveTargets = new ArrayList();
        // Iterate over the handles we want to load / reload
        for (int i = 0, n = workHandles.length; i < n; i++) {
            // Null entries and handles that are not files, such as folders, are skipped. Each file
            // is queued for loading, and a file that is already loaded with changes is also queued
            // so the user can save it before the reload.
            WorkbenchHandle obj = workHandles[i];
            // If it's a file, we work with the underlying component.
            if ((obj != null) && (obj.isFile())) {
                // Cast
                AbstractFileInfo fileHandle = (AbstractFileInfo) obj;
                // Place in Load Collection
                cLoadTargets.add(fileHandle);
                // If it's ALREADY loaded, check with user if it needs saving first.
                if ((fileHandle.isLoaded()) && (fileHandle.hasChanges())) {
                    cCheckSaveTargets.add(fileHandle);
                }
            }
        }
        // Check to see if it has some non-saved content.
        if (cCheckSaveTargets.size() > 0) {
            // Check for save
            BatchFilesDialog batchDialog = new BatchFilesDialog(Workbench
                    .getLocalizer().getLabel("XBUT_SAVE"), Workbench
                    .getLocalizer().getMessage("SAVE_FILES_BEFORE_RELOAD"),
                    (WorkbenchHandle[]) cCheckSaveTargets
                            .toArray(new WorkbenchHandle[cCheckSaveTargets
                                    .size()]),
                    BatchFilesPanel.SAVE);
            // The dialog is modal, so show() blocks until the user closes it. The save loop below
            // therefore runs only after the user has chosen.
            batchDialog.setModal(true);
            GUIUtils.turnOffHourglass(WorkbenchFrame.getInstance());
            batchDialog.show();
            // Iterate through successfully selected saves.
            if (batchDialog.wasOKPressed()) {
                GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
                // Only the handles the user left selected are saved, and cancelExecution is
                // checked before each one. A failed save logs an error and clears success, but the
                // remaining saves still run.
                for (Iterator i = batchDialog.getSelectedHandles().iterator(); i
                        .hasNext();) {
                    WorkbenchHandle obj = (WorkbenchHandle) i.next();
                    // Cancel Execution
                    if (cancelExecution) {
                        break;
                    }
                    // Cast - Add only appropriate files.
                    if (obj.isFile()) {
                        IFileInfo fileHandle = (IFileInfo) obj;
                        try {
                            fileHandle.save();
                            addMessage(fileHandle.getFileName()
                                    + " saved successfully.");
                        } catch (Throwable e) {
                            addErrorMessage("Error On Save: "
                                    + e.getLocalizedMessage(), e);
                            success = false;
                        }
                    }
                }
            }
            GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
        }
        // Bail-Out
        if (cancelExecution) {
            // A cancel during the saves stops the action before any file is loaded.
            throw new CancelActionException();
        }
        // If the loading list is empty
        if ((cLoadTargets == null) || (cLoadTargets.size() == 0)) {
            // Reached when every handle was null or not a file, for example when only folders were
            // selected.
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("SELECT_A_FILE"));
            return true;
        }
        // Begin loading process
        Loader batchLoader = new Loader(cLoadTargets);
        GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
        // In threaded mode start() returns at once and Loader.finished() calls finish() later, so
        // the returned success reflects only the saves. Otherwise construct() runs here and
        // finish() is called directly with the same list and last file.
        if (isThreads()) {
            batchLoader.start();
        } else {
            AbstractFileInfo ret = (AbstractFileInfo) batchLoader.construct();
            finish(batchLoader.getHasLoadedList(), ret);
        }
        return success;
    }

    /**
     * Loader - Loads a collection of files one after another.
     */
    private class Loader extends ActionThreadCreator {
        /**
         * Files whose load() returned without error, in load order. construct() fills this list
         * and finish() reads it.
         */
        public final ArrayList hasLoadedList = new ArrayList();

        /**
         * Set in finished() from the value that construct() returned.
         */
        AbstractFileInfo lastLoadedFile = null;

        private Collection cLoadTargets;

        /**
         * Constructor.
         */
        public Loader(Collection cLoadTargets) {
            this.cLoadTargets = cLoadTargets;
        }

        /**
         * construct() - Loads all files in collection.
         */
        public Object construct() {
            // Loads the files in iteration order and returns the last one that loaded, or null if
            // none did. For example, with targets a, b and c where c fails, hasLoadedList holds a
            // and b, b is returned, and success ends up false.
            AbstractFileInfo currentFileHandle = null;
            AbstractFileInfo lastFileHandle = null;
            try {
                for (Iterator i = cLoadTargets.iterator(); i.hasNext();) {
                    // Cast obj
                    currentFileHandle = (AbstractFileInfo) i.next();
                    // Implements Cancel
                    if (cancelExecution) {
                        ConsoleLogger.debug("Bailing Out");
                        interrupt();
                        return lastFileHandle;
                    }
                    // Thread.interrupted() also clears the interrupt flag. The
                    // InterruptedException thrown here ends in the catch below like any other
                    // failure.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    // Load the File
                    currentFileHandle.load();
                    hasLoadedList.add(currentFileHandle);
                    addMessage("Successful load for "
                            + currentFileHandle.getFileName());
                    lastFileHandle = currentFileHandle;
                    // Each successful load sets success to true, and a later failure in this loop
                    // sets it back to false.
                    success = true;
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
                return lastFileHandle;
            } catch (Throwable t) {
                // Every Throwable, including an interrupt, is logged rather than rethrown, so
                // finished() always gets the last good file.
                addErrorMessage(t);
                success = false;
                return lastFileHandle;
            }
        }

        /**
         * finished() - launch latest file and refresh components.
         */
        public void finished() {
            // get() yields the value that construct() returned.
            lastLoadedFile = (AbstractFileInfo) get();
            finish(hasLoadedList, lastLoadedFile);
        }

        /**
         * getHasLoadedList
         * 
         * @return List
         */
        public List getHasLoadedList() {
            // Returns the field itself, which the synchronous path in doWork passes to finish().
            return hasLoadedList;
        }
    }

    /**
     * finish - Called when a thread finishes the loading for files.
     * 
     * @param hasLoadedList
     *            Collection
     */
    public void finish(Collection hasLoadedList,
            AbstractFileInfo lastLoadedFile) {
        // Registers every loaded file with the FileHolder, even when none is to become current.
        try {
            ConsoleLogger.debug("Adding Files After Load: "
                    + hasLoadedList.size());
            FileHolder.getInstance().addFiles(hasLoadedList);
            if (lastLoadedFile != null) {
                // The last loaded file becomes current. The holder is then read back, so focus
                // goes to whatever file it now reports as current.
                FileHolder.getInstance().setCurrentFile(lastLoadedFile,
                        FileHolder.FORCE_REFRESH);
                AbstractFileInfo file = FileHolder.getInstance()
                        .getCurrentFile();
                if (file != null) {
                    JComponent comp = file.getFocusableComponent();
                    if (comp != null) {
                        // For these wrapper components, focus goes to the inner text area or
                        // editor rather than to the wrapper.
                        if (comp instanceof ScrollableTextArea) {
                            comp = ((ScrollableTextArea) comp).getTextArea();
                        } else if (comp instanceof WorkbenchSyntaxPanel) {
                            comp = ((WorkbenchSyntaxPanel) comp).getEditor();
                        }
                        comp.requestFocus();
                    }
                }
            }
        } catch (Throwable t) {
            // Errors are shown in a dialog instead of being thrown, and super.finish() still runs
            // afterwards.
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), t);
        }
        super.finish();
    }
}
