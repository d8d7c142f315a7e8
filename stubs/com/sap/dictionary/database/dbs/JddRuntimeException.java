// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

/**
 * A database error while the dictionary ran its statements. Each line of the message reads
 * "dbs-Error: " followed by the database's message and the statement that failed.
 */
public class JddRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JddRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
