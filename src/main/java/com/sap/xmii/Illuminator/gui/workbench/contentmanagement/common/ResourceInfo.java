package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common;

/**
 * A resource of an activity: its repository path, its source control state (such as
 * "CheckedOutForEdit") and whether it is a file or a folder. toString gives the path, which trees
 * show as the node label.
 */
public class ResourceInfo {
    private String filePath;
    private String state;
    private boolean file;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isFile() {
        return file;
    }

    public void setIsFile(boolean file) {
        this.file = file;
    }

    public String toString() {
        return filePath;
    }
}
