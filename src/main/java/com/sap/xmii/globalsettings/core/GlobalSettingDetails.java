package com.sap.xmii.globalsettings.core;

/**
 * A value of a global settings instance (a row of XMII_CE_GBL_CNF_VL) with the name of its
 * property, and of the parent property of a composite value; values of one composite entry share
 * a set id.
 */
public class GlobalSettingDetails {

    private String propName;
    private String value;
    private long setId;
    private String parentName;

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getSetId() {
        return setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
