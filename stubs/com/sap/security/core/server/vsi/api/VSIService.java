// Stand-in for the SAP NetWeaver virus scan interface (com.sap.security.core.server.vsi.api.VSIService).
package com.sap.security.core.server.vsi.api;

import com.sap.security.core.server.vsi.api.exception.VSIServiceException;

/**
 * The virus scan service, looked up in JNDI as "tc~sec~vsi~service". This machine has no
 * virus scanner: nothing implements it, so the lookup fails and callers skip the scan.
 */
public interface VSIService {

    /** Returns a scanner with the default profile, or null when that profile is not active. */
    Instance getInstance() throws VSIServiceException;

    /** Returns a scanner with the named profile, or null when that profile is not active. */
    Instance getInstance(String profileName) throws VSIServiceException;

    void releaseInstance(Instance instance);
}
