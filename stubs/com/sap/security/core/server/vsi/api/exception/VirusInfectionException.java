// Stand-in for the SAP NetWeaver virus scan interface (com.sap.security.core.server.vsi.api.exception.VirusInfectionException).
package com.sap.security.core.server.vsi.api.exception;

/**
 * The scanned data holds a virus.
 */
public class VirusInfectionException extends VirusScanException {

    private static final long serialVersionUID = 1L;

    public VirusInfectionException(String message) {
        super(message);
    }

    public VirusInfectionException(Throwable cause) {
        super(cause);
    }
}
