package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.common.FileConstants;

/**
 * Holds the shared file tree for Multi-Dime Objects
 */
public class MDOFileBrowser {

    /**
     * Created lazily once and shared by every MDO editor.
     */
    private static FileTree instance = null;

    /**
     * Singleton access to the file tree
     *
     * @return FileTree instance for MDO Editor
     */
    public static synchronized FileTree getInstance() {
        if (instance == null) {
            // Only the constructor arguments differ from the meta browser's shared tree.
            instance = new FileTree(FileTree.SHOW_FILES, FileTree.THREADS_OK, FileConstants.SHOW_ONLY_MDO_FOLDERS, false);

            instance.fileBrowserInit();
        }
        return instance;
    }


}
