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
    private boolean closed;

    public ResultSetIterImpl(RTResultSet result) throws SQLException {
        this.resultSet = result.getJDBCResultSet();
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
        Statement statement = resultSet.getStatement();
        resultSet.close();
        if (statement != null) {
            statement.close();
        }
    }
}
