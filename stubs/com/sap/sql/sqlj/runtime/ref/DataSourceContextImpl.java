// Stands in for com.sap.sql.sqlj.runtime.ref.DataSourceContextImpl of SAP NetWeaver SQLJ, written from
// its subclass com.sap.xmii.sqlj.DBCTX and the DAOs that use it.
package com.sap.sql.sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;

/**
 * A SQLJ connection context on a container data source, named by its JNDI name, or on a
 * connection that the caller already holds. Each context has its own execution context.
 */
public class DataSourceContextImpl implements ConnectionContext {

    private final Connection connection;
    private final boolean ownsConnection;
    private final ExecutionContext executionContext = new ExecutionContext();

    /** A context on a connection that the caller holds; closing the context leaves it open. */
    public DataSourceContextImpl(Object profileKey, Connection conn) throws SQLException {
        if (conn == null) {
            throw new SQLException("No connection");
        }
        this.connection = conn;
        this.ownsConnection = false;
    }

    /** A context on the connection of another context; closing it leaves the connection open. */
    public DataSourceContextImpl(Object profileKey, ConnectionContext ctx) throws SQLException {
        this(profileKey, ctx.getConnection());
    }

    /** A context on a new connection from the data source bound to the JNDI name. */
    public DataSourceContextImpl(Object profileKey, String dataSourceName) throws SQLException {
        this.connection = lookup(dataSourceName).getConnection();
        this.ownsConnection = true;
    }

    /** A context on a new connection for the given user from the data source bound to the JNDI name. */
    public DataSourceContextImpl(Object profileKey, String dataSourceName, String user, String password) throws SQLException {
        this.connection = lookup(dataSourceName).getConnection(user, password);
        this.ownsConnection = true;
    }

    public Connection getConnection() {
        return connection;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }

    /** Closes the connection if this context opened it. */
    public void close() throws SQLException {
        executionContext.releaseStatement();
        if (ownsConnection) {
            connection.close();
        }
    }

    /**
     * Looks the data source up under its name as given, then under java:comp/env/, the way a
     * component finds a container data source.
     */
    private static DataSource lookup(String name) throws SQLException {
        try {
            InitialContext ic = new InitialContext();
            try {
                return (DataSource) ic.lookup(name);
            } catch (NamingException e) {
                return (DataSource) ic.lookup("java:comp/env/" + name);
            }
        } catch (NamingException e) {
            throw new SQLException("Data source " + name + " is not bound: " + e.getMessage(), e);
        }
    }
}
