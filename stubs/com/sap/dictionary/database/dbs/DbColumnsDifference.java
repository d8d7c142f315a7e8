// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.util.ArrayList;
import java.util.List;

/**
 * The column changes of a table. The per-database subclasses share this standard SQL.
 */
public class DbColumnsDifference {

    private final List<DbColumnDifference> differences = new ArrayList<DbColumnDifference>();

    public DbColumnsDifference() {
    }

    protected void add(DbColumnDifference difference) {
        differences.add(difference);
    }

    List<DbColumnDifference> list() {
        return differences;
    }
}
