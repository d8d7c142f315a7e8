// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiObjectStateEnum).
package com.sap.di.sdic.repository;

/**
 * Who has a versioned resource checked out.
 */
public enum DiObjectStateEnum {
    NOT_CHECKED_OUT, CHECKED_OUT_BY_USER, CHECKED_OUT_BY_OTHERS, CHECKED_OUT_BY_USER_AND_OTHERS
}
