package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.common.FileConstants;

/**
 * Holds the shared file tree of the Catalog tab: the projects' content folders, where the
 * templates, transactions and other objects live.
 */
public class ContentFileBrowser {

    /**
     * Created lazily once and shared by every user of the Catalog tree.
     */
    private static FileTree instance = null;

    /**
     * Singleton access to the file tree
     *
     * @return FileTree instance of the Catalog tab
     */
    public static synchronized FileTree getInstance() {
        if (instance == null) {
            instance = new FileTree(FileTree.SHOW_FILES, FileTree.THREADS_OK, FileConstants.SHOW_ONLY_CONTENT_FOLDERS);
            instance.fileBrowserInit();
        }
        return instance;
    }
}
