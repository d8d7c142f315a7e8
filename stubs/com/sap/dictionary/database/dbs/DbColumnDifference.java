// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.util.List;

/**
 * The change of one column: added (no origin), dropped (no target), or altered as the plan says.
 * With CONVERT the database converts the stored values to the new type, or refuses.
 */
public class DbColumnDifference {

    private final DbColumn origin;
    private final DbColumn target;
    private final DbColumnDifferencePlan plan;
    private final Action action;

    public DbColumnDifference(DbColumn origin, DbColumn target, DbColumnDifferencePlan plan, Action action) {
        this.origin = origin;
        this.target = target;
        this.plan = plan;
        this.action = action;
    }

    Action getAction() {
        return action;
    }

    /** Adds the ALTER TABLE statements of this change to the list. */
    void addStatements(String table, List<String> statements) {
        String alter = "ALTER TABLE " + table;
        if (target == null) {
            statements.add(alter + " DROP COLUMN " + origin.getName());
        } else if (origin == null) {
            statements.add(alter + " ADD " + target.getDdlDefinition());
        } else if (plan != null) {
            String column = alter + " ALTER COLUMN " + origin.getName();
            if (plan.dataTypeIsChanged()) {
                statements.add(column + " SET DATA TYPE " + target.getDdlType());
            }
            if (plan.defaultValueIsChanged()) {
                statements.add(target.getDdlDefault() == null ? column + " DROP DEFAULT" : column + " SET DEFAULT " + target.getDdlDefault());
            }
            if (plan.nullabilityIsChanged()) {
                statements.add(column + (target.isNotNull() ? " SET NOT NULL" : " DROP NOT NULL"));
            }
        }
    }
}
