// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.wssec.srt.protocols.OperationNotSupportedException).
package com.sap.engine.services.wssec.srt.protocols;

/**
 * The web service security setting is not supported.
 */
public class OperationNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationNotSupportedException(String message) {
        super(message);
    }
}
