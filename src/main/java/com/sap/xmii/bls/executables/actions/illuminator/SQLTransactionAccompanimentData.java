/*
 * Carries a named SQL transaction's server name and connection info as accompaniment data, and
 * frees that connection when disposed. Disposal runs cleanup, which closes the prepared statement,
 * then either returns the connection to the enabled server registered under the stored name or, if
 * none is enabled, closes it directly.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.storage.connections.ConnectionAccompanimentData;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLTransactionAccompanimentData implements IAccompanimentData {

	private static final Logger LOG = new Logger(ConnectionAccompanimentData.class);

	private String name;
	private String server;
	/**
	 * Null after the two-argument or no-argument constructor and in clones; cleanup then does
	 * nothing.
	 */
	private SQLConnectionInfo info;

	/**
	 * Unique ID for this accompaniment data
	 */
	private static final String guid = "689f3b71-d864-11e0-ac14-ead40a34a4aa";

	public SQLTransactionAccompanimentData(String name, String server) {
		this.name = name;
		this.server = server;
	}

	public SQLTransactionAccompanimentData(String name, String server, SQLConnectionInfo info) {
		this.name = name;
		this.server = server;
		this.info = info;
	}

	public SQLTransactionAccompanimentData() {

	}

	public SQLConnectionInfo getInfo() {
		return info;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUniqueId() {
		return guid;
	}

	public String getServer() {
		return server;
	}

	@Override
	public void dispose() {
		try {
			// Close the currently open transaction
			cleanup();

		} catch (SQLException e) {
			// Reaching here means cleanup got past its null check, so info is non-null.
			LOG.error("Unable to disconnect from " + this.info.getConnection(), e);
		}
	}

	/**
	 * Creates a new instance with the same name and server, without connection info.
	 *
	 * @return cloned instance
	 */
	@Override
	public Named cloneNamed() {
		// The clone has no connection info, so disposing it leaves this instance's statement and
		// connection untouched.
		return new SQLTransactionAccompanimentData(this.name, this.server);
	}

	public void cleanup() throws SQLException {
		if (this.info == null) {
			return;
		}

		PreparedStatement stmt = this.info.getStatement();

		SQLException closeError = null;
		if (stmt != null) {
			// If closing the statement throws, the connection is still released or closed first.
			try {
				stmt.close();
			} catch (SQLException e) {
				closeError = e;
			}
			stmt = null;
		}

		Connection conn = this.info.getConnection();

		if (conn != null) {
			// A server found by this name takes the connection back; otherwise the connection is
			// closed unless it is already closed.
			Server databaseServer = ServerManager.getInstance().getEnabled(this.server);

			if (databaseServer != null) {
				databaseServer.releaseConnection(conn);
			} else if (!conn.isClosed()) {
				conn.close();
				conn = null;
			}
		}

		// A statement close failure is rethrown only after the connection has been released or
		// closed.
		if (closeError != null) {
			throw closeError;
		}
	}
}
