// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiActivityStateEnum).
package com.sap.di.sdic.repository;

/**
 * The states of an activity.
 */
public enum DiActivityStateEnum {
    OPEN, CLOSED, ACTIVATION_PENDING
}
