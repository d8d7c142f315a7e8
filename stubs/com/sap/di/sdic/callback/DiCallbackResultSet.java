// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.callback.DiCallbackResultSet).
package com.sap.di.sdic.callback;

/**
 * The outcome of a repository operation.
 */
public interface DiCallbackResultSet {
}
