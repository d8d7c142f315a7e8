/*
 * Reads rows of XMII_DEPENDENCIES into Dependency objects. The three public queries share one
 * shape: get a connection from XMIIDataSource, bind major, minor, component and, where used,
 * subminor to a prepared statement, map each row with populate, and close connection, statement
 * and result set in finally. They differ only in the subminor condition: exact match, no
 * condition, or strictly greater. A failure to obtain the connection becomes an SQLException, and
 * SQL errors propagate unchanged.
 */
package com.sap.xmii.Illuminator.services.admin.dependency;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DependencyDAO {
	private static final Logger LOG = new Logger(DependencyDAO.class);

	/**
	 * Gets all dependencies for a specific component, major, minor and subminor release.
	 */
	public static List<Dependency> getDependencies(String component, int major, int minor, int subminor) throws SQLException {
		List<Dependency> dependencies = new ArrayList<Dependency>();
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();

			// Columns are selected in the order populate reads them by index, so reordering this
			// list changes which field receives which value.
			StringBuffer sql = new StringBuffer("SELECT NOTE_NUMBER, COMPONENT, MAJOR, MINOR, SUBMINOR, BUILDNUM  ");
			sql.append("FROM XMII_DEPENDENCIES  WHERE MAJOR = ? AND MINOR = ? AND COMPONENT = ? AND SUBMINOR = ? ");

			st = con.prepareStatement(sql.toString());
			// Parameter indexes follow the placeholder order in the WHERE clause, not the method's
			// argument order, which is why component is bound third.
			st.setInt(1, major);
			st.setInt(2, minor);
			st.setString(3, component);
			st.setInt(4, subminor);

			rs = st.executeQuery();
			while (rs.next()) {
				dependencies.add(populate(rs));
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			// Runs on success and on failure alike, so whatever was opened is released. Any of the
			// three may still be null at this point.
			XMIIDataSource.close(con, st, rs);
		}

		return dependencies;
	}
	/**
	 * Gets all dependencies for a specific component, major and minor release.
	 */
	public static List<Dependency> getDependencies(String component, int major, int minor) throws SQLException {
		List<Dependency> dependencies = new ArrayList<Dependency>();
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();

			StringBuffer sql = new StringBuffer("SELECT NOTE_NUMBER, COMPONENT, MAJOR, MINOR, SUBMINOR, BUILDNUM  ");
			// Without a SUBMINOR condition, rows for every service pack of the given major and
			// minor release are returned.
			sql.append("FROM XMII_DEPENDENCIES  WHERE MAJOR = ? AND MINOR = ? AND COMPONENT = ? ");

			st = con.prepareStatement(sql.toString());
			st.setInt(1, major);
			st.setInt(2, minor);
			st.setString(3, component);

			rs = st.executeQuery();
			while (rs.next()) {
				dependencies.add(populate(rs));
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(con, st, rs);
		}

		return dependencies;
	}

	/**
	 * Checks for more recent dependencies, i.e. ones, where the SP level is higher than the given subminor release.
	 */
	public static List<Dependency> getRecentDependencies(String component, int major, int minor, int subminor) throws SQLException {
		List<Dependency> dependencies = new ArrayList<Dependency>();
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();

			StringBuffer sql = new StringBuffer("SELECT NOTE_NUMBER, COMPONENT, MAJOR, MINOR, SUBMINOR, BUILDNUM  ");
			// SUBMINOR > ? keeps only rows for later service packs. For example, with subminor 3,
			// rows at 4 and 5 are returned but rows at 3 are not.
			sql.append("FROM XMII_DEPENDENCIES  WHERE MAJOR = ? AND MINOR = ? AND COMPONENT = ? AND SUBMINOR > ? ");

			st = con.prepareStatement(sql.toString());
			st.setInt(1, major);
			st.setInt(2, minor);
			st.setString(3, component);
			st.setInt(4, subminor);

			rs = st.executeQuery();
			while (rs.next()) {
				dependencies.add(populate(rs));
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(con, st, rs);
		}

		return dependencies;
	}

	/**
	 * Maps only the row the cursor is on and does not advance it. Columns are read by position:
	 * note, component, major, minor, subminor, build.
	 */
	private static Dependency populate(ResultSet rs) throws SQLException {
		if (rs == null) {
			return null;
		}
		Dependency dependency = new Dependency();

		dependency.setNote(rs.getInt(1));
		dependency.setComponent(rs.getString(2));
		dependency.setMajor(rs.getInt(3));
		dependency.setMinor(rs.getInt(4));
		// Column 5 is SUBMINOR, stored in the subversion field.
		dependency.setSubversion(rs.getInt(5));
		dependency.setBuildNumber(rs.getInt(6));

		return dependency;
	}

}
