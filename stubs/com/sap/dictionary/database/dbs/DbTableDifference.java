// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.util.ArrayList;
import java.util.List;

/**
 * What changes from a table as the database holds it to the table wanted: the column changes and
 * the primary key change.
 */
public class DbTableDifference {

    private DbColumnsDifference columnsDifference;
    private DbPrimaryKeyDifference primaryKeyDifference;
    private Action action;

    /**
     * Compares the columns by name, and the primary keys. A column whose type, length, decimals,
     * nullability or default differs is altered; one whose type changes is converted.
     */
    DbTableDifference(DbTable origin, DbTable target) {
        DbColumnsDifference changes = new DbColumnsDifference();
        for (DbColumn o : origin.getColumns().list()) {
            DbColumn t = target.getColumns().getColumn(o.getName());
            if (t == null) {
                changes.add(new DbColumnDifference(o, null, null, Action.ALTER));
                continue;
            }
            DbColumnDifferencePlan plan = new DbColumnDifferencePlan();
            plan.setTypeIsChanged(!o.getDdlType().equals(t.getDdlType()));
            plan.setNullabilityIsChanged(o.isNotNull() != t.isNotNull());
            String from = o.getDdlDefault();
            plan.setDefaultValueIsChanged(from == null ? t.getDdlDefault() != null : !from.equals(t.getDdlDefault()));
            if (plan.somethingIsChanged()) {
                changes.add(new DbColumnDifference(o, t, plan, plan.dataTypeIsChanged() ? Action.CONVERT : Action.ALTER));
            }
        }
        for (DbColumn t : target.getColumns().list()) {
            if (origin.getColumns().getColumn(t.getName()) == null) {
                changes.add(new DbColumnDifference(null, t, null, Action.ALTER));
            }
        }
        columnsDifference = changes;
        DbPrimaryKey from = origin.getPrimaryKey();
        DbPrimaryKey to = target.getPrimaryKey();
        if (from == null) {
            primaryKeyDifference = to == null ? null : new DbPrimaryKeyDifference(null, to, Action.CREATE);
        } else {
            primaryKeyDifference = to == null ? new DbPrimaryKeyDifference(from, null, Action.DROP) : from.compareTo(to);
        }
    }

    public void setColumnsDifference(DbColumnsDifference columnsDifference) {
        this.columnsDifference = columnsDifference;
    }

    public void setPrimaryKeyDifference(DbPrimaryKeyDifference primaryKeyDifference) {
        this.primaryKeyDifference = primaryKeyDifference;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Returns the action set on the difference, or else the one its changes need: CONVERT when a
     * column's values must be converted, ALTER for any other change, NOTHING for none.
     */
    public Action getAction() {
        if (action != null) {
            return action;
        }
        Action needed = primaryKeyDifference == null ? Action.NOTHING : Action.ALTER;
        List<DbColumnDifference> columns = columns();
        for (int i = 0; i < columns.size(); i++) {
            needed = columns.get(i).getAction() == Action.CONVERT ? Action.CONVERT : needed == Action.CONVERT ? needed : Action.ALTER;
        }
        return needed;
    }

    /**
     * Returns the statements that carry out the changes on the table: the old primary key is
     * dropped first and the new one created last, around the column changes.
     */
    public DbObjectSqlStatements getDdlStatements(String tableName) {
        List<String> statements = new ArrayList<String>();
        if (primaryKeyDifference != null) {
            primaryKeyDifference.addDropStatement(tableName, statements);
        }
        List<DbColumnDifference> columns = columns();
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).addStatements(tableName, statements);
        }
        if (primaryKeyDifference != null) {
            primaryKeyDifference.addCreateStatement(tableName, statements);
        }
        return new DbObjectSqlStatements(statements);
    }

    private List<DbColumnDifference> columns() {
        return columnsDifference == null ? new ArrayList<DbColumnDifference>() : columnsDifference.list();
    }
}
