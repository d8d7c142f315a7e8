/*
 * Mutable holder for one user or role mapping: the object name, its type code, a priority and a
 * map from attribute name to value. fromXMLMapping fills it one attribute at a time, and toXML and
 * the DAO calls in CustomAttributeManager read its fields back.
 */
package com.sap.xmii.Illuminator.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute values mapped to a single object (user or role).
 */
public class CustomAttributeMapInfo {
    private String objectName;
    private int objectType;
    private int priority;
    /**
     * Starts as an empty HashMap, so setAttribute works on a new instance; setAttributes replaces
     * the reference and may set it to null.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public CustomAttributeMapInfo(int objectType, String objectName, int priority) {
        this.objectType = objectType;
        this.objectName = objectName;
        this.priority = priority;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the live map rather than a copy, so changes the caller makes show up in this object.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Puts into the current map, so a repeated name keeps the last value; if setAttributes stored
     * null this throws NullPointerException.
     */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CustomAttributeMapInfo ");
        buffer.append("[objname=").append(objectName);
        buffer.append(",objtype=").append(objectType);
        buffer.append(",pri=").append(priority);
        buffer.append(",attribs=").append(attributes);
        buffer.append("]");
        return buffer.toString();
    }
}
