// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.callback.DiRepositoryCallbackFilter).
package com.sap.di.sdic.callback;

/**
 * Chooses the repository operations a callback hears about.
 */
public interface DiRepositoryCallbackFilter {
}
