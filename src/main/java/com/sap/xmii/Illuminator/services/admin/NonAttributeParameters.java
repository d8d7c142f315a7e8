/*
 * Holds the request parameter names reserved for routing and display, and tells them apart from
 * ordinary attribute parameters.
 */
package com.sap.xmii.Illuminator.services.admin;

public class NonAttributeParameters {
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String SERVICE = "Service";
    public static final String MODE = "Mode";
    public static final String OBJECT = "ObjectName";
    public static final String STYLESHEET = "StyleSheet";
    public static final String NAME = "Name";
    public static final String GROUP = "Group";
    
    public static final String MODE_COLLECTION[] = { OBJECT, CONTENT_TYPE,  SERVICE, MODE, STYLESHEET, NAME, GROUP};

    /**
     * Returns false for any of the seven reserved names, ignoring case, such as "mode" or "GROUP",
     * and true otherwise, such as "Color". paramName must not be null.
     */
    public static boolean isAttribute(String paramName){
        boolean isAttrib = true;
        for(int i = 0; i < MODE_COLLECTION.length; i++){
            if(paramName.equalsIgnoreCase(MODE_COLLECTION[i])){
                isAttrib = false;
                break;
            }
        }
        return isAttrib;
    }

}
