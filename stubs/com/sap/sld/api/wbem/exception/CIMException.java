// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.exception.CIMException).
package com.sap.sld.api.wbem.exception;

/**
 * A failure of the SLD or of its data.
 */
public class CIMException extends Exception {

    private static final long serialVersionUID = 1L;

    public CIMException(String message) {
        super(message);
    }
}
