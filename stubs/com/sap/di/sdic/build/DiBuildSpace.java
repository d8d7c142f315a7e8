// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.build.DiBuildSpace).
package com.sap.di.sdic.build;

import com.sap.di.sdic.exception.DiException;

/**
 * The build space that activates changes.
 */
public interface DiBuildSpace {

    DiActivationRequest createActivationRequest() throws DiException;

    DiBuildServerReq getBuildRequest(long requestId) throws DiException;
}
