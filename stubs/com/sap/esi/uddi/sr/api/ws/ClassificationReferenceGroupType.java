// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationReferenceGroupType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of classification values of one classification system.
 */
public class ClassificationReferenceGroupType {

    private ClassificationSystemKeyType classificationSystemKey;
    private final List<ClassificationReferenceType> classificationReferences = new ArrayList<ClassificationReferenceType>();

    public ClassificationSystemKeyType getClassificationSystemKey() {
        return classificationSystemKey;
    }

    public void setClassificationSystemKey(ClassificationSystemKeyType value) {
        classificationSystemKey = value;
    }

    /** Returns the live list, for the caller to add to. */
    public List<ClassificationReferenceType> getClassificationReferences() {
        return classificationReferences;
    }
}
