/*
 * Holds one property definition of a global setting group: its ID, name, multivalue and composite
 * values as text, language key and parent property ID. GlobalSettingsDAO fills it by column
 * position from the property table, and this class itself does no validation.
 */
package com.sap.xmii.globalsettings.core;

public class GlobalSettingProperties {
    /**
     * -1 until a setter runs; rows read from the database replace it.
     */
    private long id = -1;
    private String propertyName = null;
    private String multivalue = null;
    private String composite = null;
    private String languageKey = null;
    /**
     * -1 until set; a database NULL read through getLong arrives as 0, not -1.
     */
    private long parentId = -1;
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getPropertyName() {
        return propertyName;
    }
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
    public String getMultivalue() {
        return multivalue;
    }
    public void setMultivalue(String multivalue) {
        this.multivalue = multivalue;
    }
    public String getComposite() {
        return composite;
    }
    public void setComposite(String composite) {
        this.composite = composite;
    }
    public String getLanguageKey() {
        return languageKey;
    }
    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }
    public long getParentId() {
        return parentId;
    }
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

}
