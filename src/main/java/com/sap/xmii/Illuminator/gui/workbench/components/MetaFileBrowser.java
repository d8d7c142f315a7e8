package com.sap.xmii.Illuminator.gui.workbench.components;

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
            instance = new FileTree(1, 6, 15, false);
            instance.fileBrowserInit();
        }
        return instance;
    }

}
