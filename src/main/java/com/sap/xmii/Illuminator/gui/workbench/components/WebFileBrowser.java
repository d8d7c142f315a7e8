package com.sap.xmii.Illuminator.gui.workbench.components;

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
        if (instance == null) {
            instance = new FileTree(1, 6,
                    10, false);
            instance.fileBrowserInit();
        }

        return instance;
    }
}
