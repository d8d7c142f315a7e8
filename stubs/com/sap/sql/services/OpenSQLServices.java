// Stands in for com.sap.sql.services.OpenSQLServices of SAP NetWeaver's Open SQL, which MDOStoreDAO and
// KPIStoreDAO call by reflection after they change a table.
package com.sap.sql.services;

import java.sql.Connection;

/**
 * Services of the Open SQL layer.
 */
public class OpenSQLServices {

    /**
     * Drops what Open SQL keeps about a table (its catalog entry and buffered rows) after the
     * table changed. Connections here go straight to the database, which keeps nothing of the
     * kind, so there is nothing to drop.
     */
    public static void invalidateTable(Connection connection, String tableName) {
    }
}
