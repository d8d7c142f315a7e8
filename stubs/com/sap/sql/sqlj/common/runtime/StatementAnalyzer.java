// Stands in for com.sap.sql.sqlj.common.runtime.StatementAnalyzer of SAP NetWeaver SQLJ, written from
// the generated *_SJStatements classes in this tree.
package com.sap.sql.sqlj.common.runtime;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

/**
 * Turns the SQL text of a SQLJ clause into the statement descriptor that the generated code
 * caches once for all connections.
 */
public class StatementAnalyzer {

    /**
     * Returns the descriptor of a statement: its SQL text, which holds nothing tied to the given
     * context, so the callers may cache it for every connection. The source position is only
     * informative.
     */
    public static Object preprepareStatement(ConnectionContext ctx, String sql, String sourceFile, int line, long timestamp)
            throws SQLException {
        if (sql == null || sql.trim().length() == 0) {
            throw new SQLException("No SQL text for the statement at " + sourceFile + ":" + line);
        }
        return sql;
    }
}
