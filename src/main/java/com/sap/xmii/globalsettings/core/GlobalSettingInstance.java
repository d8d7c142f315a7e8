package com.sap.xmii.globalsettings.core;

/**
 * A named configuration of a global settings group (a row of XMII_CE_GBL_CNF_IN); one
 * instance of a group may be its default.
 */
public class GlobalSettingInstance {

    private long id;
    /** the id of the settings group */
    private long groupId;
    private String groupType;
    private String instanceName;
    private String instanceDescription;
    /** the ISDEFAULT flag as stored */
    private String isDefault;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceDescription() {
        return instanceDescription;
    }

    public void setInstanceDescription(String instanceDescription) {
        this.instanceDescription = instanceDescription;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
