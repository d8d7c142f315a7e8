// Stands in for com.sap.sql.NativeSQLAccess of SAP NetWeaver's Open SQL, written from its callers in
// this tree (DBQuery, MDOStoreDAO, PEInfoStoreDAO, ShiftPatternDAO, ETCLiveKpiDAO).
package com.sap.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Statements that bypass the Open SQL checks and go to the database as written. Outside Open SQL
 * every statement already does, so these are the plain JDBC calls.
 */
public class NativeSQLAccess {

    /** Product-name fragments, in the order of the vendor IDs that getVendorID returns (from 1). */
    private static final String[] VENDORS = { "oracle", "db2", "maxdb", "microsoft", "mysql", "hdb", "adaptive server", "h2",
            "postgresql" };

    public static PreparedStatement prepareNativeStatement(Connection conn, String sql) throws SQLException {
        return conn.prepareStatement(sql);
    }

    public static Statement createNativeStatement(Connection conn) throws SQLException {
        return conn.createStatement();
    }

    public static CallableStatement prepareNativeCall(Connection conn, String sql) throws SQLException {
        return conn.prepareCall(sql);
    }

    /**
     * Returns a number for the database product behind the connection: 1 + the position of its
     * name in the vendor list, or 0 for a product not in the list.
     */
    public static int getVendorID(Connection conn) throws SQLException {
        String product = conn.getMetaData().getDatabaseProductName().toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < VENDORS.length; i++) {
            if (product.indexOf(VENDORS[i]) >= 0) {
                return i + 1;
            }
        }
        return 0;
    }
}
