package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.common.FileConstants;

/**
 * Holds the shared file tree for Meta Objects
 */
public class MetaFileBrowser  {

    /**
     * Created lazily once and shared by every meta editor.
     */
    private static FileTree instance = null;

    /**
     * Singleton access to the file tree
     *
     * @return FileTree instance for Meta Editor
     */
    public static synchronized FileTree getInstance() {
        if (instance == null) {
            // Only the constructor arguments differ from the MDO browser's shared tree.
            instance = new FileTree(FileTree.SHOW_FILES, FileTree.THREADS_OK, FileConstants.SHOW_ONLY_META_FOLDERS, false);
            instance.fileBrowserInit();
        }
        return instance;
    }

}
