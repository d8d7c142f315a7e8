// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.util.List;

/**
 * A change of a table's primary key: CREATE (no key yet), DROP (no key wanted) or ALTER (other
 * columns), done as a drop and a create.
 */
public class DbPrimaryKeyDifference {

    private final DbPrimaryKey origin;
    private final DbPrimaryKey target;
    private final Action action;

    DbPrimaryKeyDifference(DbPrimaryKey origin, DbPrimaryKey target, Action action) {
        this.origin = origin;
        this.target = target;
        this.action = action;
    }

    /** Adds the statement that drops the old key, if any, to the list. */
    void addDropStatement(String table, List<String> statements) {
        if (origin != null && action != Action.CREATE) {
            statements.add(origin.getDdlForDrop(table));
        }
    }

    /** Adds the statement that creates the new key, if any, to the list. */
    void addCreateStatement(String table, List<String> statements) {
        if (target != null && action != Action.DROP) {
            statements.add("ALTER TABLE " + table + " ADD PRIMARY KEY (" + target.getColumnList() + ")");
        }
    }
}
