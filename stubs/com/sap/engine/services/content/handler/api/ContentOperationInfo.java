// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentOperationInfo).
package com.sap.engine.services.content.handler.api;

import java.io.Serializable;

/**
 * What a deployment operation affected.
 */
public class ContentOperationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] affectedComponentNames;

    public ContentOperationInfo(String[] affectedComponentNames) {
        this.affectedComponentNames = affectedComponentNames;
    }

    /** Returns the names of the affected components (the spelling is the API's). */
    public String[] getAffectedeComponentNames() {
        return affectedComponentNames;
    }
}
