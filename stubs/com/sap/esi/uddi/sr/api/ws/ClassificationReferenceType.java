// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationReferenceType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * A classification value, referring to its classification system.
 */
public class ClassificationReferenceType {

    private ClassificationSystemKeyType classificationSystemKey;
    private String value;
    private String valueDescription;

    public ClassificationSystemKeyType getClassificationSystemKey() {
        return classificationSystemKey;
    }

    public void setClassificationSystemKey(ClassificationSystemKeyType value) {
        classificationSystemKey = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        value = value;
    }

    public String getValueDescription() {
        return valueDescription;
    }
}
