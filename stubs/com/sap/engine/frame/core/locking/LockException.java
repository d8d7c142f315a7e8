// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.locking.LockException).
package com.sap.engine.frame.core.locking;

/**
 * The lock is held by someone else.
 */
public class LockException extends Exception {

    private static final long serialVersionUID = 1L;

    public LockException(String message) {
        super(message);
    }
}
