// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.TsServiceException).
package com.sap.tc.ts;

/**
 * The transport service failed.
 */
public class TsServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public TsServiceException(String message) {
        super(message);
    }
}
