/*
 * Reads and replaces the name/value rows of XMII_NWDIPROPS over XMIIDataSource connections. load
 * copies every row into a map; save deletes all rows and inserts the map's entries within one
 * JTAHandler unit, so they commit or roll back together. Both turn a data source lookup failure
 * into an SQLException.
 */
package com.sap.xmii.dao;

import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the NWDI properties in the table XMII_NWDIPROPS (PROP_NAME, PROP_VALUE).
 */
public class NWDIPropertyDAO {

	private NWDIPropertyDAO() {
	}

	/**
	 * Returns the stored properties; a stored NULL reads as an empty string.
	 */
	public static Map<String, String> load() throws SQLException {
		Map<String, String> props = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement("SELECT PROP_NAME, PROP_VALUE FROM XMII_NWDIPROPS");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String value = rs.getString(2);
				// A later row with the same name replaces an earlier one in the map.
				props.put(rs.getString(1), value == null ? "" : value);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt, rs);
		}
		return props;
	}

	/**
	 * Replaces the stored properties with the given ones, in one unit of work.
	 */
	public static void save(Map<String, String> props) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		// If a unit is already running on this thread, the handler joins it: its commit then does
		// nothing and the outer unit decides.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			// Taken after begin, so the connection is the unit's and has auto-commit off.
			conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement("DELETE FROM XMII_NWDIPROPS");
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement("INSERT INTO XMII_NWDIPROPS (PROP_NAME, PROP_VALUE) VALUES (?, ?)");
			for (Map.Entry<String, String> entry : props.entrySet()) {
				pstmt.setString(1, entry.getKey());
				pstmt.setString(2, entry.getValue());
				pstmt.executeUpdate();
			}
			trans.commit();
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
	}
}
