package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common;

/**
 * One open activity of a development configuration: the software component it belongs to, the
 * user who created it and its display name. The NWDI settings page gets a list of these (request
 * attribute "Activities") when a configuration cannot be changed because activities are still open.
 */
public class ActivitiesOfDevConfig {
    private String scName;
    private String user;
    private String activityDisplayName;

    public void setScName(String scName) {
        this.scName = scName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setActivityDisplayName(String activityDisplayName) {
        this.activityDisplayName = activityDisplayName;
    }
}
