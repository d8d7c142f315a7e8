/*
 * Stores and queries which roles are mapped to each project in XMII_PROJECTPRMMAP, one row per
 * project and role pair. update rewrites a project's whole role set, selectRoles reads it back,
 * and getProjectNotAllowedForRoles finds projects tied to roles a user lacks. Role names are
 * upper-cased with Locale.ENGLISH on each write and each role lookup, so matching does not depend
 * on the caller's case or the default locale.
 */
package com.sap.xmii.sqlj;

import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProjectPermissionDAO {
	private static final Logger LOG = new Logger(ProjectPermissionDAO.class);

	/**
	 * Replaces the project's role set inside one JTA transaction by deleting all its rows and then
	 * inserting one row per role, so an empty list leaves the project with no roles; roles "admin"
	 * and "Ops" are stored as ADMIN and OPS.
	 */
	public static void update(String projectName, List<String> newRoles) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("DELETE FROM XMII_PROJECTPRMMAP WHERE project_name = ?");
			pst.setString(1, projectName);
			pst.executeUpdate();

			for (Iterator<String> i = newRoles.iterator(); i.hasNext();) {
				String roleName = i.next();
				pst1 = conn
						.prepareStatement("INSERT INTO XMII_PROJECTPRMMAP (project_name, Role_Name) VALUES (?, ?)");
				pst1.setString(1, projectName);
				pst1.setString(2, roleName.toUpperCase(Locale.ENGLISH));
				pst1.executeUpdate();
			}
			trans.commit();
		} catch (Throwable t) {
			trans.rollback();
			LOG.error("Failed to update server permission " + projectName);
			throw new SQLException(t.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
			XMIIDataSource.close(null, pst1);
		}
	}

	/**
	 * Returns the role names as stored, so they are upper-case when written by update; a project
	 * with no rows gives an empty list, and SQL errors propagate unchanged.
	 */
	public static List<String> selectRoles(String projectName) throws SQLException {
		List<String> list = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			String sql = "SELECT role_name from XMII_PROJECTPRMMAP " + "WHERE project_name = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectName);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt, rs);
		}
		return list;
	}

	/**
	 * Builds NOT IN with one placeholder per role, so three roles give "( ? , ? , ?  )". It
	 * returns the project_name of each row whose role is outside that set, so a project mapped to
	 * A and B is returned for a user holding only A, once per unmatched row.
	 */
	public static List<String> getProjectNotAllowedForRoles(List<Role> userRoles) throws SQLException {
		List<String> projects = new ArrayList<String>();

		// An empty role list returns no projects without querying, since NOT IN needs at least one
		// value.
		if (userRoles.isEmpty())
			return projects;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			String sql = "SELECT project_name from XMII_PROJECTPRMMAP " + "WHERE Role_name NOT IN ( ? ";
			for (int i = 1; i < userRoles.size(); i++)
				sql = sql + ", ? ";
			sql = sql + " )";
			pstmt = conn.prepareStatement(sql);
			int i = 1;
			for (Iterator<Role> iterator = userRoles.iterator(); iterator.hasNext();) {
				Role role = iterator.next();
				pstmt.setString(i++, role.getName().toUpperCase(Locale.ENGLISH));
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				projects.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt, rs);
		}
		return projects;
	}

}
