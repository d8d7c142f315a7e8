package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common;

import java.util.List;

/**
 * An open activity of the development infrastructure: its id, the name shown for it, the user
 * who created it, whether it holds no resources yet, and its resources. toString gives the
 * display name, which trees show as the node label.
 */
public class ActivityInfo {
    private String activityGuid;
    private String activityDisplayName;
    private String userName;
    private boolean empty;
    private List<ResourceInfo> resourceInfoList;

    public ActivityInfo() {
    }

    public ActivityInfo(String activityGuid, String activityDisplayName) {
        this.activityGuid = activityGuid;
        this.activityDisplayName = activityDisplayName;
    }

    public String getActivityGuid() {
        return activityGuid;
    }

    public void setActivityGuid(String activityGuid) {
        this.activityGuid = activityGuid;
    }

    public String getActivityDisplayName() {
        return activityDisplayName;
    }

    public void setActivityDisplayName(String activityDisplayName) {
        this.activityDisplayName = activityDisplayName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public List<ResourceInfo> getResourceInfoList() {
        return resourceInfoList;
    }

    /**
     * The list is kept as passed, not copied.
     */
    public void setResourceInfoList(List<ResourceInfo> resourceInfoList) {
        this.resourceInfoList = resourceInfoList;
    }

    public String toString() {
        return activityDisplayName;
    }
}
