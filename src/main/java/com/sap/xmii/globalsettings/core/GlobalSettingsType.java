package com.sap.xmii.globalsettings.core;

/**
 * A group of global settings (a row of XMII_CE_GBL_CNF), such as the map settings.
 */
public class GlobalSettingsType {

    private long id;
    private String groupName;
    private String groupType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
}
