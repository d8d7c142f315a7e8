package com.sap.xmii.Illuminator.gui.workbench.core;

/**
 * Defines the File Holder Listener interface methods
 */
public interface IFileHolderListener {
    /**
     * Called when a file is added to the list
     */
    public void fileAdded(AbstractFileInfo fileInfo);

    /**
     * Called when a file is removed from the list
     */
    public void fileRemoved(int idx);

    /**
     * Called when files are removed from the list
     */
    public void filesRemoved(int[] arr);

    /**
     * Called when the list is being cleared
     */
    public void allFilesRemoved();

    /**
     * Called when file is being renamed
     */
    public void filesRenamed(int[] arr);

    /**
     * Called when file contents are being changed
     */
    public void fileContentsChanged();

    /**
     * Called when current file selection changed
     */
    public void currentFileSelectionChanged(AbstractFileInfo fileInfo);
}
