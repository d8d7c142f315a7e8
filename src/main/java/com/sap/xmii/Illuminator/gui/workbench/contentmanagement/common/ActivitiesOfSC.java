/*
 * Holds one software component's name and vendor, the activities listed under it, and the name of
 * the development configuration it belongs to. The activity list is stored as given, not copied.
 * toString returns the component name, which is the text a JTree shows for a node holding this
 * object.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common;

import java.util.List;

public class ActivitiesOfSC {
    private String devConfigName;
    private String scName;
    private String scVendor;
    private List<ActivityInfo> activityInfoList;

    public ActivitiesOfSC() {
    }

    /**
     * Leaves devConfigName null; it has to be set separately.
     */
    public ActivitiesOfSC(String scName, String scVendor,
                          List<ActivityInfo> activityInfoList) {
        this.scName = scName;
        this.scVendor = scVendor;
        this.activityInfoList = activityInfoList;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public String getScVendor() {
        return scVendor;
    }

    public void setScVendor(String scVendor) {
        this.scVendor = scVendor;
    }

    public List<ActivityInfo> getActivityInfoList() {
        return activityInfoList;
    }

    public void setActivityInfoList(List<ActivityInfo> activityInfoList) {
        this.activityInfoList = activityInfoList;
    }

    public String toString() {
        return scName;
    }

    public String getDevConfigName() {
        return devConfigName;
    }

    public void setDevConfigName(String devConfigName) {
        this.devConfigName = devConfigName;
    }

}
