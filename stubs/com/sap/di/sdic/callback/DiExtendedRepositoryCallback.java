// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.callback.DiExtendedRepositoryCallback).
package com.sap.di.sdic.callback;

/**
 * Hears about repository operations.
 */
public interface DiExtendedRepositoryCallback {
}
