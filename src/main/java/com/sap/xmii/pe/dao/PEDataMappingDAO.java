package com.sap.xmii.pe.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.IDBC.DataSource;
import com.sap.xmii.Illuminator.connectors.IDBC.IDBC;
import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for data server management
 */
public class PEDataMappingDAO
{
	/**
	 * Logger utility reference
	 */
	private static Logger LOG = new Logger(PEDataMappingDAO.class);
	

	/**
	 * Get names of IDBC data servers that contain the given table.
	 * @param verifyTables
	 * @return
	 * @throws SQLException
	 */
	public static List<String> getDataServerNames(String verifyTables) throws SQLException {
		List<Server> servers = ServerManager.list("IDBC");
		List<String> serverNames = new ArrayList<String>();
		for (Server srv : servers) {
			try {
				// The first server that fails verification aborts the whole listing; it is not
				// skipped.
				if (verifyDataServer(srv.getName(), verifyTables)) {
					serverNames.add(srv.getName());
				}
			} catch (SQLException ex) {
				LOG.error(ex.getMessage(), ex);
				throw ex;
			}
		}
		return serverNames;
	}
	
	/**
	 * Get list of data servers configured using IDBC or DataSource connectivity
	 * @return
	 * @throws SQLException
	 */
	public static List<Server> getDataServerList() throws SQLException {
		List<Server> servers = ServerManager.list("IDBC");
		servers.addAll(ServerManager.list("DataSource"));
		return servers;
	}
	
	/**
	 * Open a non auto-committing connection to the named data server.
	 * @param serverName
	 * @return the connection, or null if the server type is not supported or the lookup failed
	 */
	public static java.sql.Connection getConnectorByName(String serverName) throws SQLException {
		// A server missing from the enabled list is reloaded once by name before a second lookup.
		Server server = ServerManager.getInstance().getEnabled(serverName);
		if (server == null) {
			ServerManager.getInstance().reload(serverName);
			server = ServerManager.getInstance().getEnabled(serverName);
		}
		if (server == null) {
			throw new SQLException("Data server not found or not enabled: " + serverName);
		}
		java.sql.Connection connect = null;
		try {
			// Both branches turn auto-commit off, so callers must commit or roll back themselves.
			// A connector of any other type, or a failed data source lookup (which is logged here,
			// not thrown), returns null.
			if (server.getConnector() instanceof DataSource) {
				javax.sql.DataSource ds = ServiceLocator.getInstance().getDataSource(server.getProperty("Datasource"));
				connect = ds.getConnection();
				connect.setAutoCommit(false);
			} else
			/* Only for IDBC connector*/
			if (server.getConnector() instanceof IDBC) {
				if (server.getConnectionHolder() == null){
					server.start();
				}
				connect = server.getConnectionHolder().getConnection();
				connect.setAutoCommit(false);
			}
		} catch (ServiceLocatorException e) {
			LOG.error(e.getMessage(), e);
		}
		return connect;
	}
	
	/**
	 * Release a connection back to its IDBC server, or close it otherwise.
	 * @param serverName
	 * @param conn
	 * @throws SQLException
	 */
	public static void closeConnection(String serverName, java.sql.Connection conn) throws SQLException{
		// IDBC connections go back to their server's holder. A disabled or unknown server, or any
		// other connector, closes through XMIIDataSource instead.
		Server server = ServerManager.getInstance().getEnabled(serverName);
		if(null != server && server.getConnector() instanceof IDBC){
			server.releaseConnection(conn);
		}
		else{
			XMIIDataSource.close(conn);
		}
	}
	
	/**
	 * True when the server has at least one table matching the given name pattern.
	 */
	private static boolean verifyDataServer(String serverName, String verifyTableName) throws SQLException {
		Connection conn = null;
		try {
			conn = getConnectorByName(serverName);
			String[] table = {"TABLE"};
			ResultSet rs = conn.getMetaData().getTables(null, null, verifyTableName, table);
			return rs.next(); 
		} finally {
			closeConnection(serverName, conn);
		}
 	}
	
	/**
	 * Get all tables list by the specified server name.
	 * @param serverName
	 * @return
	 * @throws SQLException
	 */
	public static List<String> getAllTablesByServerName(String serverName) throws SQLException {
		Connection conn = null;
		try {
			conn = getConnectorByName(serverName);
			List<String> tbList = null;
			String[] table = {"TABLE"};
			ResultSet rs = conn.getMetaData().getTables(null, null, null, table);
			// Returns null rather than an empty list when the server has no tables.
			while (rs.next()) {
				if (tbList == null) {
					tbList = new ArrayList<String>();
				}
				tbList.add(rs.getString("TABLE_NAME"));
			}
			return tbList;
		} finally {
			closeConnection(serverName, conn);
		}
	}
	
	/**
	 * Get all columns list from the specified table name
	 * @param serverName
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	public static List<String> getAllTargetColsByTableName(String serverName, String tableName) throws SQLException {
		Connection conn = null;
		try {
			// An empty server name means the local XMII data source. Only its lookup failure is
			// rethrown as SQLException.
			if (StringUtil.isEmpty(serverName)) {
				conn = XMIIDataSource.getConnection();
			} else {
				conn = getConnectorByName(serverName);
			}
			List<String> colList = null;
			ResultSet rs = conn.getMetaData().getColumns(null, null, tableName, "%");
			while (rs.next()) {				
				// Returns null rather than an empty list when nothing matches.
				if (colList == null) {
					colList = new ArrayList<String>();
				}
				colList.add(rs.getString("COLUMN_NAME"));
			}
			return colList;
		}catch(ServiceLocatorException e){
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		finally {
			closeConnection(serverName, conn);
		}
	}
	
	/**
	 * Get last accumulated date recorded
	 * @param peTable
	 * @param peTemplateId
	 * @return
	 * @throws Exception
	 */
	public static Timestamp getLastAccumulatedDate(String peTable, Long peTemplateId) throws Exception {
		java.sql.Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// The table name is concatenated into the SQL text, which is prepared only after the name
		// passes the injection check below.
		String query = "SELECT MAX(ENDTIME) FROM " + peTable;	
		Timestamp lastAccDate = null;
		try {
			if (KPIUtils.isSqlInjection(peTable)) {
				throw new KPIValidationException("INVALID_TABLE_NAME");
			}
			connection = XMIIDataSource.getConnection();	
			pStmt = connection.prepareStatement(query);
			rs = pStmt.executeQuery();
			// MAX over an empty table yields one row holding null, so the result is null and the
			// caller keeps its own start time.
			if (rs.next()) {
				lastAccDate = rs.getTimestamp(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return lastAccDate;
	}
}
