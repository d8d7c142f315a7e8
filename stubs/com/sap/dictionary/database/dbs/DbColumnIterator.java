// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.util.Iterator;

/**
 * Walks the columns of a DbColumns in position order.
 */
public class DbColumnIterator {

    private final Iterator<DbColumn> columns;

    DbColumnIterator(Iterator<DbColumn> columns) {
        this.columns = columns;
    }

    public boolean hasNext() {
        return columns.hasNext();
    }

    public DbColumn next() {
        return columns.next();
    }
}
