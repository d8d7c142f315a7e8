// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The DDL statements that create, change or drop a database object, run in order.
 */
public class DbObjectSqlStatements {

    private final List<String> statements;

    DbObjectSqlStatements(List<String> statements) {
        this.statements = statements;
    }

    DbObjectSqlStatements(String statement) {
        this(new ArrayList<String>());
        statements.add(statement);
    }

    /**
     * Runs the statements on the connection, stopping at the first that fails; the database's
     * error comes back as a JddRuntimeException.
     */
    public void exec(Connection connection) {
        for (int i = 0; i < statements.size(); i++) {
            String sql = statements.get(i);
            try {
                Statement st = connection.createStatement();
                try {
                    st.executeUpdate(sql);
                } finally {
                    st.close();
                }
            } catch (SQLException e) {
                throw new JddRuntimeException("dbs-Error: " + e.getMessage() + " in: " + sql, e);
            }
        }
    }

    /** Runs the statements on the factory's connection. */
    public void exec(DbFactory factory) {
        exec(factory.getConnection());
    }

    /** The statements, one a line. */
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < statements.size(); i++) {
            text.append(statements.get(i)).append('\n');
        }
        return text.toString();
    }
}
