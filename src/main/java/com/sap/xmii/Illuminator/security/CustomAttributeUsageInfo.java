/*
 * Read-only record of one place a custom attribute is used: the attribute name, the user or role
 * it is mapped to with that object's type code and priority, and the value set there.
 * CustomAttributeManager.getAttributeUsage returns a list of these from the DAO.
 */
package com.sap.xmii.Illuminator.security;

/**
 * Usage of a custom attribute in a user or role mapping
 */
public class CustomAttributeUsageInfo {

    private String attributeName;
    private int objectType;
    private String objectName;
    private String value;
    private int priority;

     /**
      * Takes arguments in the order name, type, object, priority, value, so value comes last;
      * getObjectValue returns it.
      */
     public CustomAttributeUsageInfo(String attributeName, int objectType, String objectName, int priority, String value) {
        this.attributeName = attributeName;
        this.value = value;
        this.objectName = objectName;
        this.objectType = objectType;
        this.priority = priority;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectValue() {
        return value;
    }
    
    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CustomAttributeInfo ");
        buffer.append("[attributeName=").append(attributeName);
        buffer.append(",objectType=").append(objectType);
        buffer.append(",objectName=").append(objectName);
        buffer.append(",priority=").append(priority);
        buffer.append(",value=").append(value);
        buffer.append("]");
        return buffer.toString();
    }

}
