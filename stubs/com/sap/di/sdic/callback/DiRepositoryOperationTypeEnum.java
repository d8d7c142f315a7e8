// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum).
package com.sap.di.sdic.callback;

/**
 * The kinds of repository operation that callbacks hear about.
 */
public enum DiRepositoryOperationTypeEnum {
    // none are used by this client
}
