/*
 * Bridges the protocol handler callbacks to an external database through plain JDBC. handleConnect
 * opens a single Connection from a URL held in a system property, and the other handlers work on
 * that shared connection. Direct execution reuses one lazily created Statement, while
 * handlePrepare stores a JDBC PreparedStatement as the context handle that handleExecute and
 * handleDropStatementID later read back. Query results are described column by column in a
 * ResultContext and wrapped in a JDBCResultIterator, and the metadata lookups wrap
 * DatabaseMetaData result sets in iterators. handleConnect must run first: direct execution throws
 * while unconnected, and prepare, commit, rollback and disconnect do nothing.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;
import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;
import com.sap.hana.dbprovider.protocol.handler.TablesIterator;
import com.sap.hana.dbprovider.protocol.model.AuthenticationContext;
import com.sap.hana.dbprovider.protocol.model.PreparedStatementContext;
import com.sap.hana.dbprovider.protocol.model.ResultContext;
import com.sap.hana.dbprovider.protocol.model.StatementContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class GenericJDBCProtocollHandler extends AbstractProtocolHandler {
	/**
	 * Key of the system property that handleConnect reads to get the JDBC URL.
	 */
	public static final String JDBC_CONNECT_URL = "jdbc.connect.url";
	
	/**
	 * Assigned only in handleConnect and null before that.
	 */
	Connection m_connection;
	/**
	 * Created on the first direct execute and reused afterwards; under JDBC, running another
	 * statement on it closes its current ResultSet, so an iterator from one direct execute is good
	 * only until the next one.
	 */
	Statement m_statement;
	
	
	@Override
	public void initialize() throws ProtocolHandlerException {
	}

	@Override
	public void handleAuthenticate() throws ProtocolHandlerException {
		AuthenticationContext authContext = getAuthenticationContext();
		// currently only password authentication is supported
		authContext.setCurrentAuthenticationMethod("SCRAMSHA256");
	}

	@Override
	public void handleConnect() throws ProtocolHandlerException {
		// The url is read from the option named by JDBC_CONNECT_URL; it is null when the option
		// is not set.
		String url = System.getProperty(JDBC_CONNECT_URL);
		if (url == null)
			throw new ProtocolHandlerException("Connect URL is missing. Please set option " + JDBC_CONNECT_URL + ".", true);
		try {
			// DriverManager picks a registered driver by the URL's subprotocol; no user or
			// password is passed, so any credentials must be inside the URL.
			m_connection = DriverManager.getConnection(url);
		} catch (SQLException e) {
			throw new ProtocolHandlerException("Cannot connect to external Datasource with URL " + url + ".", e, true);
		}
	}

	@Override
	public void handleExecuteDirect() throws ProtocolHandlerException {
		if (m_connection == null)
			throw new ProtocolHandlerException("External datasource isn't connected", true);
		StatementContext stmtCtx = getStmtContext();
		Properties clientInfo = stmtCtx.getClientInfo();
		String stmt = stmtCtx.getSQLStatement();
		try {
			// setClientInfo(Properties) replaces the connection's whole client info set, so
			// skipping an empty set keeps the values from an earlier statement.
			if (clientInfo.size() > 0)
				m_connection.setClientInfo(clientInfo);
			if (m_statement == null)
				m_statement =m_connection.createStatement();
			// execute returns true when the first result is a ResultSet and false when it is an
			// update count or there is no result.
			if (m_statement.execute(stmt))
			{
				// command type 5: query with result set
				stmtCtx.setCommandType(5);
				ResultContext rsContext = getConnectionContext().createResultContext();
				ResultSet rs = m_statement.getResultSet();
				ResultSetMetaData rsmd = rs.getMetaData();
				// JDBC columns are 1-based, so SELECT a, b registers columns 1 and 2 with their
				// type, precision, scale and names.
				for (int i = 1; i <= rsmd.getColumnCount(); i++)
					rsContext.registerOutputColumn(i, rsmd.getColumnType(i), rsmd.getPrecision(i), rsmd.getScale(i), rsmd.getColumnName(i), rsmd.getTableName(i), rsmd.getSchemaName(i), rsmd.getColumnLabel(i));
				// The ResultSet stays open and is read later through the iterator, not here.
				rsContext.setResultIterator(new JDBCResultIterator(rs));
				getStmtContext().addResult(rsContext);
			}
			else
			{
				// command type 2: update with row count
				stmtCtx.setCommandType(2);
				stmtCtx.setRowsAffected(m_statement.getUpdateCount());
			}
			
		} catch (SQLException e) {
			throw new ProtocolHandlerException("Cannot execute statement.", e, false);
		}
	}


	@Override
	public void handleDisconnect() throws ProtocolHandlerException {
		if (m_connection != null)
			try {
				m_connection.close();
			} catch (SQLException e) {
				throw new ProtocolHandlerException("Cannot close connection.", e, false);
			}
	}

	@Override
	public void handleCommit() throws ProtocolHandlerException {
		if (m_connection != null)
			try {
				m_connection.commit();
			} catch (SQLException e) {
				throw new ProtocolHandlerException("Cannot commit transaction.", e, false);
			}
	}

	@Override
	public void handleRollback() throws ProtocolHandlerException {
		if (m_connection != null)
			try {
				m_connection.rollback();
			} catch (SQLException e) {
				throw new ProtocolHandlerException("Cannot rollback transaction.", e, false);
			}
	}

	@Override
	public void handleFetch() throws ProtocolHandlerException {
	}

	@Override
	public void handlePrepare(PreparedStatementContext ps) throws ProtocolHandlerException {
		if (m_connection != null)
			try {
				Properties clientInfo = ps.getClientInfo();
				if (clientInfo.size() > 0)
					m_connection.setClientInfo(clientInfo);
				// The handle is stored before the metadata calls, so if one of them fails,
				// handleDropStatementID can still close the statement.
				PreparedStatement jPs = m_connection.prepareStatement(ps.getSQLStatement());
				ps.setHandle(jPs);
				ResultSetMetaData rsmd = jPs.getMetaData();
				// getMetaData may return null when the statement yields no rows or the driver
				// cannot describe them before execution; such statements get command type 2.
				if (rsmd != null)
				{
					ps.setCommandType(5);
					ResultContext rsContext = getConnectionContext().createResultContext();
					for (int i = 1; i <= rsmd.getColumnCount(); i++)
						rsContext.registerOutputColumn(i, rsmd.getColumnType(i), rsmd.getPrecision(i), rsmd.getScale(i), rsmd.getColumnName(i), rsmd.getTableName(i), rsmd.getSchemaName(i), rsmd.getColumnLabel(i));
					ps.addResult(rsContext);
				}
				else
				{
					ps.setCommandType(2);
				}
				ParameterMetaData psmd = jPs.getParameterMetaData();
				if (psmd != null)
				{
					for (int i = 1; i <= psmd.getParameterCount(); i++)
						ps.registerParameters(i, psmd.getParameterMode(i), psmd.getParameterType(i), psmd.getPrecision(i), psmd.getScale(i), "PARAM_" + i);
				}
			} catch (SQLException e) {
				throw new ProtocolHandlerException("Prepare failed.", e, false);
			}
		
	}

	@Override
	public void handleDropStatementID(PreparedStatementContext ps) throws ProtocolHandlerException
	{
		PreparedStatement jps = (PreparedStatement) ps.getHandle();
		// The handle is null when handlePrepare ran without a connection, and then dropping does
		// nothing.
		if (jps != null)
		{
			try{
				jps.close();
			} catch (SQLException e) {
				// Only the cause's message goes into the text; the SQLException itself is not
				// attached.
				throw new ProtocolHandlerException("Exception in handleDropStatementID " + e.getMessage(), false);
			}
		}
	}

	@Override
	public void handleExecute(PreparedStatementContext ps) throws ProtocolHandlerException {
		PreparedStatement jps = (PreparedStatement) ps.getHandle();
		// This case also comes from a prepare made while unconnected.
		if (jps == null)
			throw new ProtocolHandlerException("Invalid statement handle " + ps + ".", false);
		try {
			// Values are bound by position with setObject, so the driver picks the SQL type
			// conversion.
			for (int j = 1; j <= ps.getParameterCount(); j++)
				jps.setObject(j, ps.getParameter(j));
			if (jps.execute())
			{
				// Unlike handleExecuteDirect, no columns are registered here; the context from ps
				// only gets an iterator over this execution's rows.
				ResultContext rsContext = ps.getResultContext();
				ResultSet rs = jps.getResultSet();
				rsContext.setResultIterator(new JDBCResultIterator(rs));
			}
			else
			{
				ps.setRowsAffected(jps.getUpdateCount());
			}
		} catch (SQLException e) {
			throw new ProtocolHandlerException("Execute failed.", e, false);
		}
		
	}

	@Override
	public TablesIterator getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws ProtocolHandlerException {
		ResultSet rs;
		try {
			// Under DatabaseMetaData rules, a null catalog or pattern does not narrow the search,
			// and the patterns accept % and _ wildcards.
			rs = m_connection.getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
		} catch (SQLException e) {
			throw new ProtocolHandlerException("Retrieve table metadata failed.", e, false);
		}
		return new JDBCTablesIterator(rs);
	}


	@Override
	public ColumnsIterator getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws ProtocolHandlerException {
		ResultSet rs;
		try {
			// Same null and wildcard rules as getTables, applied to column names as well.
			rs = m_connection.getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		} catch (SQLException e) {
			throw new ProtocolHandlerException("Retrieve column metadata failed.", e, false);
		}
		return new JDBCColumnsIterator(rs);
	}

	
	@Override
	public SchemasIterator getSchemas() throws ProtocolHandlerException {
		return null;
	}

	@Override
	public Object getUserName() throws ProtocolHandlerException {
		try {
			return m_connection.getMetaData().getUserName();
		} catch (SQLException e) {
			throw new ProtocolHandlerException("Cannot retrieve user name.", e, false);
		}
	}


	@Override
	public void executeAdminCommand(String cmd) throws ProtocolHandlerException {
		
	}


}
