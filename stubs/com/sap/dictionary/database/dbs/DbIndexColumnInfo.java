// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

/**
 * A column of an index or primary key, and whether the index sorts it descending.
 */
public class DbIndexColumnInfo {

    private final String name;
    private final boolean descending;

    public DbIndexColumnInfo(String name, boolean isDescending) {
        this.name = name;
        this.descending = isDescending;
    }

    String getName() {
        return name;
    }

    boolean isDescending() {
        return descending;
    }

    /** The column name, as callers print key lists. */
    public String toString() {
        return name;
    }
}
