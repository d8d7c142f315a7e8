// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.TsResourceException).
package com.sap.tc.ts;

/**
 * A resource of the transport could not be handled.
 */
public class TsResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public TsResourceException(String message) {
        super(message);
    }
}
