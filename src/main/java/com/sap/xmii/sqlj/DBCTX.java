package com.sap.xmii.sqlj;

import com.sap.sql.sqlj.runtime.ref.DataSourceContextImpl;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

/**
 *  Custom context supporting data source that the application requires
 */

public class DBCTX extends DataSourceContextImpl implements ConnectionContext {

    // The datasource name
    public static final String dataSource = "jdbc/XMIIDATASOURCE";

    /**
     * Create a connection context based on an already existing
     * connection.
     *
     * @param conn	A SQL connection object.
     * @throws SQLException	If a conversion error occurs.
     */
    public DBCTX(Connection conn) throws SQLException {
        // The null first argument goes to the DataSourceContextImpl superclass. This constructor
        // wraps a connection the caller already holds.
        super(null, conn);
    }

    /**
     * Create a connection context based on an already existing
     * context.
     *
     * @param ctx	A SQLJ connection context.
     * @throws SQLException If a conversion error occurs.
     */
    public DBCTX(ConnectionContext ctx) throws SQLException {
        super(null, ctx);
    }

    /**
     * Connect to the database, creating
     * a context for the application to use.
     *
     * @throws SQLException	If a database error occurs.
     */
    public DBCTX() throws SQLException {
        // This opens a context on the fixed name "jdbc/XMIIDATASOURCE". Every DAO here uses this
        // constructor, so changing the constant moves all of them to another data source.
        super(null, dataSource);
    }

    /**
     * Connect to the database using credentials directly, creating
     * a context for the application to use.
     *
     * @param username		The user name used to access server
     * @param password		The user password
     * @throws SQLException	If a database error occurs
     */
    public DBCTX(String username, String password) throws SQLException {
        // This uses the same fixed data source name as the no-argument constructor, but passes the
        // given credentials through to the superclass.
        super(null, dataSource, username, password);
    }
}
