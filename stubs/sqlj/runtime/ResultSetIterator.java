// Stands in for the SQLJ runtime's sqlj.runtime.ResultSetIterator (SAP NetWeaver SQLJ), written from
// the generated *_SJStatements DAOs in this tree.
package sqlj.runtime;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The result of a SQLJ query, read through plain JDBC.
 */
public interface ResultSetIterator {

    /** Returns the JDBC result set of the query. */
    ResultSet getResultSet() throws SQLException;

    /** Closes the result set and the statement that produced it. */
    void close() throws SQLException;
}
