// Stands in for com.sap.sql.sqlj.common.runtime.ConnectionContextFactory of SAP NetWeaver SQLJ, written
// from the generated *_SJStatements DAOs in this tree.
package com.sap.sql.sqlj.common.runtime;

import java.sql.Connection;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;

/**
 * Makes the per-statement contexts that the generated code hands to
 * ExecutionContext.registerStatement.
 */
public class ConnectionContextFactory {

    /**
     * Returns a context on the connection of the given one that carries the statement
     * descriptor from StatementAnalyzer.
     */
    public static ConnectionContext createFakeContext(ConnectionContext ctx, Object statement) {
        return new StatementContext(ctx, statement);
    }

    /**
     * A context that shares the connection and execution context of another one and carries one
     * statement. Closing it leaves the connection open: it belongs to the other context.
     */
    public static class StatementContext implements ConnectionContext {

        private final ConnectionContext ctx;
        private final Object statement;

        StatementContext(ConnectionContext ctx, Object statement) {
            this.ctx = ctx;
            this.statement = statement;
        }

        /** Returns the statement descriptor (its SQL text). */
        public Object getStatement() {
            return statement;
        }

        public Connection getConnection() {
            return ctx.getConnection();
        }

        public ExecutionContext getExecutionContext() {
            return ctx.getExecutionContext();
        }

        public void close() {
        }
    }
}
