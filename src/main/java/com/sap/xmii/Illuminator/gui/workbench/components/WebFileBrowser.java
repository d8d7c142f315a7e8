/*
 * Lazily creates and hands out one shared FileTree that shows files but only web folders, running
 * its browser initialisation once on first use.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.common.FileConstants;

public class WebFileBrowser {

    /**
     * Instance object.
     */
    private static FileTree instance = null;

    /**
     * get the filebrowser instance
     *
     * @return synchronized file browser instance
     */
    public synchronized static FileTree getInstance() {
        // The method is synchronized, so concurrent first calls build and initialise only one
        // tree.
        if (instance == null) {
            instance = new FileTree(FileTree.SHOW_FILES, FileTree.THREADS_OK,
                    FileConstants.SHOW_ONLY_WEB_FOLDERS, false);
            instance.fileBrowserInit();
        }

        return instance;
    }
}
