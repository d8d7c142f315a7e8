// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.callback.DiCallbackManager).
package com.sap.di.sdic.callback;

import com.sap.di.sdic.exception.DiException;

/**
 * Takes the callbacks of repository operations.
 */
public interface DiCallbackManager {

    void enlistRepositoryCallback(DiExtendedRepositoryCallback callback) throws DiException;
}
