// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiVersionedResourceStateEnum).
package com.sap.di.sdic.repository;

/**
 * The state of the version of a resource that a workspace sees.
 */
public enum DiVersionedResourceStateEnum {
    CLOSED_VERSION, CHECKED_OUT_FOR_CREATE, CHECKED_OUT_FOR_EDIT, CHECKED_OUT_FOR_DELETE
}
