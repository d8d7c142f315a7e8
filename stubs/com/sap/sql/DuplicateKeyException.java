// Stands in for com.sap.sql.DuplicateKeyException of SAP NetWeaver's Open SQL, written from the DAOs
// in this tree that catch it to turn a failed insert into an update.
package com.sap.sql;

import java.sql.SQLException;

/**
 * Thrown for an insert or update that would store a second row with the same unique key.
 */
public class DuplicateKeyException extends SQLException {

    private static final long serialVersionUID = 1L;

    /** Vendor codes that databases report with SQL state 23000 for a unique-key violation. */
    private static final int[] DUPLICATE_KEY_CODES = { 1, 301, 1062, 2601, 2627 };

    /** Wraps the driver's exception for a unique-key violation. */
    public DuplicateKeyException(SQLException cause) {
        super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), cause);
    }

    /**
     * Tells whether the driver's exception reports a unique-key violation: SQL state 23505, or
     * 23000 with one of the vendor codes that mean a duplicate key.
     */
    public static boolean isDuplicateKey(SQLException e) {
        String state = e.getSQLState();
        if ("23505".equals(state)) {
            return true;
        }
        if ("23000".equals(state)) {
            for (int i = 0; i < DUPLICATE_KEY_CODES.length; i++) {
                if (DUPLICATE_KEY_CODES[i] == e.getErrorCode()) {
                    return true;
                }
            }
        }
        return false;
    }
}
