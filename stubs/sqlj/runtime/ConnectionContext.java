// Stands in for the SQLJ runtime's sqlj.runtime.ConnectionContext (SAP NetWeaver SQLJ), written from
// the generated *_SJStatements DAOs in this tree.
package sqlj.runtime;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A SQLJ connection context: one JDBC connection and the execution context that runs
 * statements on it.
 */
public interface ConnectionContext {

    /** Returns the JDBC connection of this context. */
    Connection getConnection();

    /** Returns the execution context that registers and runs this context's statements. */
    ExecutionContext getExecutionContext();

    /** Closes the context, and its connection where the context opened it. */
    void close() throws SQLException;
}
