// Stand-in for the SAP NetWeaver virus scan interface (com.sap.security.core.server.vsi.api.Instance).
package com.sap.security.core.server.vsi.api;

import com.sap.security.core.server.vsi.api.exception.VirusInfectionException;
import com.sap.security.core.server.vsi.api.exception.VirusScanException;

/**
 * A virus scanner taken from the VSIService.
 */
public interface Instance {

    /** Scans the bytes; throws VirusInfectionException when they hold a virus. */
    void scanBytes(byte[] data) throws VirusInfectionException, VirusScanException;
}
