/*
 * Re-stores the password values of data server properties and scheduled job properties in
 * encrypted form. Each public entry point first reads every matching row into a list of string
 * arrays, decoding non-empty stored values with Base64Util, and closes that connection. Only then
 * does it open a second connection and write each value back through EncryptManager, so reading
 * finishes before any row changes. Empty or null values are written back as SQL NULL.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PasswordMigrator {
	private static final Logger LOG = new Logger(PasswordMigrator.class);
	
	public static final void migrateDataServers() throws Exception {
		List<String[]> list = getDataServerPasswords();
		LOG.warn("Migrating " + list.size() + " data server passwords");
		updateDataServerPasswords(list);
	}
	
	public static final void migrateJobs() throws Exception {
		List<String[]> list = getJobPasswords();
		LOG.warn("Migrating " + list.size() + " scheduled job passwords");
		updateJobPasswords(list);
	}
	
	private static List<String[]> getDataServerPasswords() throws Exception {
		List<String[]> list = new ArrayList<String[]>();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			st = conn.createStatement();
			// The LIKE pattern selects every property whose name contains "Password" anywhere, so
			// all such properties of a server are migrated, not one fixed property name.
			rs = st.executeQuery("SELECT SERVERNAME,PROPNAME,PROPVALUE FROM XMII_ServerProp WHERE PROPNAME LIKE '%Password%'");
			
			while (rs.next()) {
				String[] props = new String[3];
				props[0] = rs.getString(1); // name
				props[1] = rs.getString(2); // property name
				props[2] = rs.getString(3); // password
				
				// When decoding throws, the value stays as read and is still added to the list, so
				// it is later encrypted unchanged.
				if(!StringUtil.isNullOrEmpty(props[2])) {
					try {
						props[2] = Base64Util.decodeString(props[2]);
					} catch (Exception ex) {
						LOG.warn("Unable to decode password for server " + props[0]);
					}
				}
				list.add(props);
			}
		} finally {
			XMIIDataSource.close(conn, st, rs);
		}
		return list;
	}
	
	private static void updateDataServerPasswords(List<String[]> list) throws Exception {
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(
					"UPDATE XMII_ServerProp SET PROPVALUE = ? WHERE SERVERNAME = ? AND PROPNAME = ?");
			
			// Each array holds server name, property name and password; the first two form the
			// WHERE key that targets the row read earlier.
			for(String[] props : list) {
				// Encrypt password
				String password = StringUtil.isNullOrEmpty(props[2]) ? null
						: EncryptManager.getInstance().encryptString(props[2]);
				
				// Save server property to db
				pst.setString(1, password);
				pst.setString(2, props[0]);
				pst.setString(3, props[1]);
				pst.executeUpdate();
			}
			
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	private static List<String[]> getJobPasswords() throws Exception {
		List<String[]> list = new ArrayList<String[]>();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			st = conn.createStatement();
			rs = st.executeQuery("SELECT JOBID,PROPVALUE FROM XMII_JOBPROP WHERE PROPNAME = 'runAsPassword'");
			
			while (rs.next()) {
				String[] props = new String[2];
				// getLong yields 0 for a NULL job id, which becomes "0"; the id is kept as text
				// and parsed back with Long.parseLong when the update is bound.
				props[0] = String.valueOf(rs.getLong(1)); // JOB ID
				props[1] = rs.getString(2); // password
				
				if(!StringUtil.isNullOrEmpty(props[1])) {
					try {
						props[1] = Base64Util.decodeString(props[1]);
					} catch (Exception ex) {
						LOG.warn("Unable to decode password for job " + props[0]);
					}
				}
				list.add(props);
			}
			
		} finally {
			XMIIDataSource.close(conn, st, rs);
		}
		return list;
	}
	
	/**
	 * Mirrors updateDataServerPasswords, but the property name is fixed in the SQL, so each array
	 * needs only the job id and the password.
	 */
	private static void updateJobPasswords(List<String[]> list) throws Exception {
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(
					"UPDATE XMII_JOBPROP SET PROPVALUE = ? WHERE JOBID = ? AND PROPNAME = 'runAsPassword'");
			
			for (String[] props : list) {
				// Encrypt password
				String password = StringUtil.isNullOrEmpty(props[1]) ? null
						: EncryptManager.getInstance().encryptString(props[1]);
				
				// Save job property to db
				pst.setString(1, password);
				pst.setLong(2, Long.parseLong(props[0]));
				pst.executeUpdate();
			}
			
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
}
