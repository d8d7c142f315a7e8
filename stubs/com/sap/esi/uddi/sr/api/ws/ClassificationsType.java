// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationsType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * The classifications of a service definition or search.
 */
public class ClassificationsType {

    private final List<ClassificationReferenceType> classificationReferences = new ArrayList<ClassificationReferenceType>();
    private final List<ClassificationReferenceGroupType> classificationReferenceGroups = new ArrayList<ClassificationReferenceGroupType>();

    /** Returns the live list, for the caller to add to. */
    public List<ClassificationReferenceType> getClassificationReferences() {
        return classificationReferences;
    }

    /** Returns the live list, for the caller to add to. */
    public List<ClassificationReferenceGroupType> getClassificationReferenceGroups() {
        return classificationReferenceGroups;
    }
}
