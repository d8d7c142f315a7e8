package com.sap.xmii.Illuminator.gui.workbench.components;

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
            // Folder type 11 shows the content folders only (FileConstants.SHOW_ONLY_CONTENT_FOLDERS).
            instance = new FileTree(1, 6, 11);
            instance.fileBrowserInit();
        }
        return instance;
    }
}
