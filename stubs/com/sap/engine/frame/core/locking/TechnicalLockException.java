// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.locking.TechnicalLockException).
package com.sap.engine.frame.core.locking;

/**
 * The lock server failed.
 */
public class TechnicalLockException extends Exception {

    private static final long serialVersionUID = 1L;

    public TechnicalLockException(String message) {
        super(message);
    }
}
