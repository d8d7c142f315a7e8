// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

/**
 * A dictionary operation that could not be carried out.
 */
public class JddException extends Exception {

    private static final long serialVersionUID = 1L;

    public JddException(String message) {
        super(message);
    }

    public JddException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Wraps any exception as a dictionary exception. */
    public static JddException createInstance(Exception e) {
        return e instanceof JddException ? (JddException) e : new JddException(e.getMessage(), e);
    }
}
