// Stands in for com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl of SAP NetWeaver SQLJ, written from the
// generated *_SJStatements DAOs in this tree.
package com.sap.sql.sqlj.runtime.ref;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;

/**
 * Iterator over the result of a SQLJ query. It owns the result set and the statement that
 * produced it, and closes both.
 */
public class ResultSetIterImpl implements ResultSetIterator {

    private final ResultSet resultSet;
    private final Statement statement;
    private boolean closed;

    /**
     * Takes the result set and its statement now, since a caller may close the result set
     * before it closes the iterator.
     */
    public ResultSetIterImpl(RTResultSet result) throws SQLException {
        this.resultSet = result.getJDBCResultSet();
        this.statement = resultSet.getStatement();
    }

    public ResultSet getResultSet() throws SQLException {
        if (closed) {
            throw new SQLException("The iterator is closed");
        }
        return resultSet;
    }

    public void close() throws SQLException {
        if (closed) {
            return;
        }
        closed = true;
        resultSet.close();
        if (statement != null) {
            statement.close();
        }
    }
}
