// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.build.DiBuildReqStatusEnum).
package com.sap.di.sdic.build;

/**
 * The states of a build request.
 */
public enum DiBuildReqStatusEnum {
    SUCCEEDED, FAILED, ABORTED, CANCELLED, INVALID;

    /** Returns the name of the state, as stored with the request. */
    public String getName() {
        return name();
    }
}
