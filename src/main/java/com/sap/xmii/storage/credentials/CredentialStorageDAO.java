/*
 * Persists credential aliases in the XMII_CredStore table, keyed by alias name plus numeric type,
 * and keeps each alias's allowed roles as separate rows in XMII_CREDROLESMAP under the same key
 * pair. Insert and update run inside a JTAHandler transaction and delete inside a connection-local
 * transaction, so both tables change together; on failure each rolls back and rethrows the cause
 * wrapped in DAOException. Reads build CredentialInfo objects through populate, which runs a
 * second role query on the same open connection for every row. Each public method opens its own
 * connection from XMIIDataSource and closes it in finally, while the role helpers only borrow the
 * caller's connection.
 */
package com.sap.xmii.storage.credentials;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CredentialStorageDAO {

	private static final Logger LOG = new Logger(CredentialStorageDAO.class);

	private CredentialStorageDAO() {
	}

	/**
	 * Writes the main row and then its role rows in one transaction. It returns true once the
	 * commit succeeds and throws otherwise, so false is never returned to a caller. The MODIFIED
	 * and MODIFIEDBY columns are not set here.
	 */
	public static boolean insert(CredentialInfo info) throws DAOException {
		boolean status = false;
		Connection con = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		try {
			// Commit and rollback go through trans, not through con, unlike delete, which manages
			// the connection's own transaction.
			trans.begin();
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement("INSERT INTO XMII_CredStore (CREDKEY, CREDTYPE, CREDDATA, ISPRIVATE, CREATED, CREATEDBY) VALUES (?,?,?,?,?,?)");
			pst.setString(1, info.getName());
			pst.setInt(2, info.getType().value());
			pst.setBytes(3, info.getData());
			// ISPRIVATE is stored as 1 or 0, and populate reads any nonzero value back as private.
			pst.setInt(4, (info.isPrivate() ? 1 : 0));
			pst.setTimestamp(5, info.getCreated());
			pst.setString(6, info.getCreatedBy());
			pst.execute();
			// Role rows are written after the main row on the same connection, so a failure in
			// either one rolls both back.
			insertRoleMap(info, con);
			trans.commit();
			status = true;
		} catch (Exception e) {
			// Any exception, including a failed role insert, triggers a rollback. A failed
			// rollback is only logged, and the original cause is still the one thrown.
			try {
				trans.rollback();
			} catch (SQLException e1) {
				LOG.fatal("Couldn't rollback changes", e1);
			}
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst);
		}
		return status;
	}

	/**
	 * Overwrites the data, privacy flag and modification stamp of the row that matches the name
	 * and type, then replaces its role set. It returns the update count, which is 0 when no such
	 * row exists; the role rows are still deleted and reinserted in that case.
	 */
	public static int update(CredentialInfo info) throws DAOException {
		int rows = 0;
		Connection con = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement("UPDATE XMII_CredStore SET CREDDATA = ?, ISPRIVATE = ?, MODIFIED = ?, MODIFIEDBY = ?" + " WHERE CREDKEY = ? AND CREDTYPE = ?");
			pst.setBytes(1, info.getData());
			pst.setInt(2, (info.isPrivate() ? 1 : 0));
			pst.setTimestamp(3, info.getModified());
			pst.setString(4, info.getModifiedBy());
			pst.setString(5, info.getName());
			pst.setInt(6, info.getType().value());
			rows = pst.executeUpdate();
			// Roles are replaced rather than merged: all old rows go, then insertRoleMap adds the
			// current list. With a null role list insertRoleMap adds nothing, so an alias holding
			// roles {A, B} that is updated with null ends up with zero role rows.
			deleteRoleMap(info.getName(), info.getType(), con);
			insertRoleMap(info, con);
			trans.commit();
		} catch (Exception e) {
			try {
				trans.rollback();
			} catch (SQLException e1) {
				LOG.fatal("Couldn't rollback changes", e1);
			}
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst);
		}
		return rows;
	}

	/**
	 * Removes the alias and its role rows in a plain JDBC transaction, with auto-commit off and an
	 * explicit commit. It returns the number of main rows removed, which is 0 for an unknown
	 * alias.
	 */
	public static int delete(String name, CredentialType type) throws DAOException {
		int rows = 0;
		Connection con = null;
		PreparedStatement pst = null;
		try {
			con = XMIIDataSource.getConnection();
			con.setAutoCommit(false);
			// Role rows are deleted before the main row, and both deletions come before the single
			// commit.
			deleteRoleMap(name, type, con);
			pst = con.prepareStatement("DELETE FROM XMII_CredStore WHERE CREDKEY = ? AND CREDTYPE = ?");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			rows = pst.executeUpdate();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				LOG.fatal("Couldn't rollback changes", e1);
			}
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst);
		}
		return rows;
	}

	/**
	 * Returns the fully populated info for the name and type, roles included, or null when no row
	 * matches. Only the first row is read.
	 */
	public static CredentialInfo get(String name, CredentialType type) throws DAOException {
		CredentialInfo info = null;
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement("SELECT * FROM XMII_CredStore WHERE CREDKEY = ? AND CREDTYPE = ?");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			rs = pst.executeQuery();
			if (rs.next()) {
				info = populate(rs, con);
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst, rs);
		}
		return info;
	}

	/**
	 * Checks presence by selecting only the key column, so no role query runs and no data is
	 * loaded.
	 */
	public static boolean exists(String name, CredentialType type) throws DAOException {
		boolean exists = false;
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement("SELECT CREDKEY FROM XMII_CredStore WHERE CREDKEY = ? AND CREDTYPE = ?");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			rs = pst.executeQuery();
			exists = rs.next();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst, rs);
		}
		return exists;
	}

	/**
	 * Returns every alias name of the type in CREDKEY order, with no permission filtering. A type
	 * with no rows gives an empty list.
	 */
	public static List<String> getAliasNames(CredentialType type) throws DAOException {
		List<String> list = new ArrayList<String>();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement("SELECT CREDKEY FROM XMII_CredStore WHERE CREDTYPE = ? ORDER BY CREDKEY");
			pst.setInt(1, type.value());
			rs = pst.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst, rs);
		}
		return list;
	}

	/**
	 * Returns the alias names of the type that the user may see, in the CREDKEY order of
	 * list(type). A private alias is visible only to its creator, with names compared ignoring
	 * case. A public alias with no roles is visible to everyone, and any other public alias is
	 * visible when StringUtil.contains finds one of its roles among the user's role names. The
	 * local connection, statement and result set stay null here, because list(type) does the data
	 * access and closes its own resources.
	 */
	public static List<String> getAliasNames(CredentialType type, User user) throws DAOException {
		List<String> list = new ArrayList<String>();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String[] userRoles = user.getRoleNames();
		try {
			List<CredentialInfo> credentialList = CredentialStorageDAO.list(type);
			for (CredentialInfo credInfo : credentialList) {
				String credKey = credInfo.getName();

				List<String> credRoles = Arrays.asList(credInfo.getRoleList());

				boolean isPrivate = credInfo.isPrivate();
				String userName = credInfo.getCreatedBy();
				if (isPrivate) {
					if (user.getName().equalsIgnoreCase(userName)) {
						list.add(credKey);
					}
					// Private aliases skip the role check entirely, even when they carry roles.
					continue;
				}

				if (credRoles == null || credRoles.size() == 0) {
					list.add(credKey);
				} else {
					if (credRoles != null && credRoles.size() > 0) {
						for (String credRole : credRoles) {
							if (StringUtil.contains(credRole, userRoles, true)) {
								list.add(credKey);
								// Stopping at the first matching role adds the key only once.
								break;
							}
						}
					}
				}

			}

		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst, rs);
		}
		return list;
	}

	/**
	 * Loads every alias of the type, with its data and roles, in CREDKEY order. Each row costs one
	 * extra role query through populate.
	 */
	public static List<CredentialInfo> list(CredentialType type) throws DAOException {
		List<CredentialInfo> list = new ArrayList<CredentialInfo>();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement("SELECT * FROM XMII_CredStore WHERE CREDTYPE = ? ORDER BY CREDKEY");
			pst.setInt(1, type.value());
			rs = pst.executeQuery();
			while (rs.next()) {
				CredentialInfo info = populate(rs, con);
				list.add(info);
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst, rs);
		}
		return list;
	}

	/**
	 * Loads every alias of every type, sorted by type value and then by key, so all BLS (0)
	 * entries come before DTR (1) entries.
	 */
	public static List<CredentialInfo> list() throws DAOException {
		List<CredentialInfo> list = new ArrayList<CredentialInfo>();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT * FROM XMII_CredStore ORDER BY CREDTYPE, CREDKEY");
			while (rs.next()) {
				CredentialInfo info = populate(rs, con);
				list.add(info);
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, stmt, rs);
		}
		return list;
	}

	/**
	 * Reads the role names for one alias on the caller's connection. The caller keeps ownership of
	 * that connection, so only the statement and result set are closed here.
	 */
	private static List<String> selectRoles(String aliasName, CredentialType type, Connection con) throws DAOException {
		List<String> list = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("SELECT CREDROLE FROM XMII_CREDROLESMAP WHERE CREDKEY = ? and CREDTYPE = ?");
			stmt.setString(1, aliasName);
			stmt.setInt(2, type.value());
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (SQLException e) {
				LOG.fatal("Could not close Resultset and PreparedStatement");
			}
		}

		return list;
	}

	/**
	 * Adds one role row per entry of the info's role list as a single batch on the caller's
	 * connection, so the rows join whatever transaction that connection is in. A null list adds
	 * nothing, and duplicate entries are not filtered, so each one is inserted.
	 */
	private static void insertRoleMap(CredentialInfo info, Connection con) throws SQLException {
		if (info.getRoleList() == null) {
			return;
		}
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement("INSERT INTO XMII_CREDROLESMAP (CREDKEY, CREDTYPE, CREDROLE) VALUES (?, ?, ?)");
			for (String role : info.getRoleList()) {
				pst.setString(1, info.getName());
				pst.setInt(2, info.getType().value());
				pst.setString(3, role);
				pst.addBatch();
			}
			pst.executeBatch();
		} finally {
			pst.close();
		}
	}

	/**
	 * Deletes all role rows for the key pair. An SQLException goes to the caller so the enclosing
	 * transaction can roll back.
	 */
	private static void deleteRoleMap(String aliasName, CredentialType type, Connection con) throws SQLException {
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement("DELETE FROM XMII_CREDROLESMAP WHERE CREDKEY = ? AND CREDTYPE = ?");
			pst.setString(1, aliasName);
			pst.setInt(2, type.value());
			pst.executeUpdate();
		} finally {
			pst.close();
		}
	}

	/**
	 * Maps the current row to a CredentialInfo. The type comes from CredentialType.lookup on the
	 * stored number, so a number with no matching constant gives a null type. CREDDATA is copied
	 * still encrypted; decryption happens in CredentialStoreManager.extract. Roles come from a
	 * further query on the same connection while rs is still open.
	 */
	private static CredentialInfo populate(ResultSet rs, Connection con) throws Exception {
		String name = rs.getString("CREDKEY");
		CredentialType type = CredentialType.lookup(rs.getInt("CREDTYPE"));
		CredentialInfo info = new CredentialInfo(name, type);
		info.setCreated(rs.getTimestamp("CREATED"));
		info.setCreatedBy(rs.getString("CREATEDBY"));
		info.setModified(rs.getTimestamp("MODIFIED"));
		info.setModifiedBy(rs.getString("MODIFIEDBY"));
		info.setData(rs.getBytes("CREDDATA"));
		info.setPrivate(rs.getInt("ISPRIVATE") != 0);
		info.setRoleList(StringUtil.convertToStringArray(selectRoles(name, type, con)));
		return info;
	}
}
