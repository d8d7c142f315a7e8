// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.TsConfigurationException).
package com.sap.tc.ts;

/**
 * The transport system is not configured for this node.
 */
public class TsConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TsConfigurationException(String message) {
        super(message);
    }
}
