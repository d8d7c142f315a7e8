/*
 * Persists named remote connections in two tables. XMII_ConnStore holds one header row per alias
 * and type, with the creation and modification audit columns. XMII_ConnStoreProp holds one row per
 * property, keyed by alias, type and property name. Most writes run in a JTAHandler transaction
 * that is begun first, committed after all statements and rolled back on SQLException, while
 * delete uses the connection's own commit. Reads turn the property rows back into maps or
 * ConnectionInfo objects, and the STATUS helpers write an adapter status flag for any given type
 * and read it for HANA_SDA connections.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ConnectionStoreDAO {

	private static final Logger LOG = new Logger(ConnectionStoreDAO.class);

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ConnectionStoreDAO() {
	}

	/**
	 * Creates the header row, then batches one property row per map entry, all in one transaction,
	 * so a failure in either step rolls back both. The caller's map is changed in place: a
	 * PASSWORD entry's value is replaced by its encrypted form.
	 */
	public static void insert(String name, RemoteConnectionType type, Map<String, String> properties, String username) throws DAOException {
		Timestamp now = new Timestamp(new Date().getTime());
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(
					"INSERT INTO XMII_ConnStore" +
							" (CONN_ALIAS, CONN_TYPE, CREATED, CREATEDBY)" +
							" VALUES (?,?,?,?)");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			pst.setTimestamp(3, now);
			pst.setString(4, username);
			pst.execute();
			// Closed before pst is reassigned, because the finally block closes only the statement
			// pst holds last.
			pst.close();

			pst = conn.prepareStatement(
					"INSERT INTO XMII_ConnStoreProp" +
							" (CONN_ALIAS, CONN_TYPE, PROP_NAME, PROP_VALUE)" +
							" VALUES (?,?,?,?)");
			for (Entry<String, String> entry : properties.entrySet()) {
				// The key match ignores case, so 'password' and 'Password' are encrypted too, and
				// the ciphertext is written back into the entry before it is bound.
				if (entry.getKey().equalsIgnoreCase("PASSWORD")) {
					try {
						entry.setValue(EncryptManager.getInstance().encryptString(entry.getValue()));
					} catch (Exception e) {
						if (LOG.isDebugEnabled()) {
							LOG.error("Unable to encrypt property [name=" + entry.getKey() + "]");
						}
						// Encryption failure aborts the insert only when there is a value to
						// protect; a null or empty password falls through and is stored as NULL.
						// Raising it as SQLException sends it through the rollback handler, which
						// also undoes the header row.
						if (!StringUtil.isNullOrEmpty(entry.getValue())) {
							throw new SQLException("Unable to encrypt property [name=" + entry.getKey() + "]", e);
						}
					}
				}
				pst.setString(1, name);
				pst.setInt(2, type.value());
				pst.setString(3, entry.getKey());
				// Empty strings are stored as NULL, so getProperties later returns null for that
				// key, not an empty string.
				pst.setString(4, StringUtil.isNullOrEmpty(entry.getValue()) ? null : entry.getValue());
				pst.addBatch();
			}
			// All property rows go to the database in one batch before the single commit.
			pst.executeBatch();
			trans.commit();
		} catch (SQLException e) {
			try {
				trans.rollback();
			} catch (SQLException ex) {
				// A rollback failure is only logged, so the SQLException that caused it is the one
				// the caller sees.
				LOG.error("Unable to rollback changes", ex);
			}
			throw new DAOException(e);
		} catch (ServiceLocatorException e) {
			// ServiceLocatorException is wrapped without a rollback attempt.
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}

	/**
	 * CR connections have their properties replaced wholesale by updateDynamicProps. Every other
	 * type is merged: stored names are updated, new names are inserted, and stored rows whose
	 * names are absent from the map are left untouched. MODIFIED and MODIFIEDBY are set only on
	 * the non-CR path.
	 */
	public static void update(String name, RemoteConnectionType type, Map<String, String> properties, String username) throws DAOException {
		Timestamp now = new Timestamp(new Date().getTime());
		// Types are compared by name, ignoring case, not by enum identity.
		if (type.getName().equalsIgnoreCase(RemoteConnectionType.CR.getName()))
		{
			updateDynamicProps(name, type, properties, username);
		}
		else
		{
			Connection conn = null;
			PreparedStatement pst = null, pst1 = null;
			JTAHandler trans = new JTAHandler();
			ResultSet rs = null;
			try {
				trans.begin();
				conn = XMIIDataSource.getConnection();
				pst = conn.prepareStatement(
						"UPDATE XMII_ConnStore SET MODIFIED = ?, MODIFIEDBY = ?" +
								" WHERE CONN_ALIAS = ? AND CONN_TYPE = ?");
				pst.setTimestamp(1, now);
				pst.setString(2, username);
				pst.setString(3, name);
				pst.setInt(4, type.value());
				pst.executeUpdate();
				pst.close();

				pst = conn.prepareStatement(
						"SELECT PROP_NAME, PROP_VALUE" +
								" FROM XMII_ConnStoreProp" +
								" WHERE CONN_ALIAS = ? AND CONN_TYPE = ?");
				pst.setString(1, name);
				pst.setInt(2, type.value());

				// Snapshot of the stored values, keyed by exact property name. It decides update
				// versus insert, and it detects a password that was resubmitted unchanged.
				Map<String, String> currentValueMap = new HashMap<String, String>();
				rs = pst.executeQuery();
				while (rs.next()) {
					currentValueMap.put(rs.getString(1), rs.getString(2));
				}
				rs.close();
				pst.close();

				pst = conn.prepareStatement(
						"UPDATE XMII_ConnStoreProp" +
								" SET PROP_VALUE = ?" +
								" WHERE CONN_ALIAS = ? AND CONN_TYPE = ? AND PROP_NAME = ?");

				pst1 = conn.prepareStatement(
						"INSERT INTO XMII_ConnStoreProp" +
								" (CONN_ALIAS, CONN_TYPE, PROP_NAME, PROP_VALUE)" +
								" VALUES (?,?,?,?)");

				for (Iterator<Entry<String, String>> it = properties.entrySet().iterator(); it.hasNext(); ) {
					Entry<String, String> entry = it.next();
					if (entry.getKey().equalsIgnoreCase("PASSWORD")) {
						try {
							String currentValue = currentValueMap.get(entry.getKey());
							// The stored PASSWORD value is already ciphertext. If the same
							// ciphertext comes back, as when a value read through getProperties is
							// resubmitted, it is kept as it is and not encrypted twice; any other
							// value is treated as new plaintext. The comparison ignores case.
							if (currentValue == null || !currentValue.equalsIgnoreCase(entry.getValue())) { // if not same re-encrypt and store
								entry.setValue(EncryptManager.getInstance().encryptString(entry.getValue()));
							}
						} catch (Exception e) {
							if (LOG.isDebugEnabled()) {
								LOG.error("Unable to encrypt property [name=" + entry.getKey() + "]");
							}
							if (!StringUtil.isNullOrEmpty(entry.getValue())) {
								throw new SQLException("Unable to encrypt property [name=" + entry.getKey() + "]", e);
							}
						}
					}
					// Update or insert is chosen per key from the snapshot. The lookup is
					// case-exact, so a key that differs only in case from a stored name is
					// inserted as a new row.
					if (currentValueMap.containsKey(entry.getKey())) {
						pst.setString(1, StringUtil.isNullOrEmpty(entry.getValue()) ? null : entry.getValue());
						pst.setString(2, name);
						pst.setInt(3, type.value());
						pst.setString(4, entry.getKey());
						pst.addBatch();

					} else {
						pst1.setString(1, name);
						pst1.setInt(2, type.value());
						pst1.setString(3, entry.getKey());
						pst1.setString(4, StringUtil.isNullOrEmpty(entry.getValue()) ? null : entry.getValue());
						pst1.addBatch();

					}
				}

				// Both batches run before the one commit, so updates and inserts take effect or
				// roll back together.
				pst.executeBatch();
				pst1.executeBatch();
				trans.commit();
			} catch (SQLException e) {
				try {
					trans.rollback();
				} catch (SQLException ex) {
					LOG.error("Unable to rollback changes", ex);
				}
				throw new DAOException(e);
			} catch (ServiceLocatorException e) {
				throw new DAOException(e);
			} finally {
				XMIIDataSource.close(conn, pst);
				// The connection is passed as null so that only pst1 is closed here; the line
				// above already closes the connection.
				XMIIDataSource.close(null, pst1);
			}
		}
	}

	/**
	 * Replaces all properties of a CR connection except CRType, in one transaction. It first
	 * deletes every stored row not named CRType, then inserts one row per map entry other than
	 * CRType. The stored CRType row therefore survives every update, and a CRType in the map never
	 * replaces it. No PASSWORD encryption is applied on this path, and empty values become NULL.
	 */
	private static void updateDynamicProps(String name, RemoteConnectionType type, Map<String, String> properties, String username) throws DAOException {
		Connection conn = null;
		PreparedStatement pstForInsert = null, pstForDelete = null;
		JTAHandler trans = new JTAHandler();
		String pName = null;
		String value = null;
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			conn.setAutoCommit(false);
			pstForDelete = conn.prepareStatement(
					"DELETE FROM XMII_ConnStoreProp" +
							" WHERE CONN_ALIAS = ? AND CONN_TYPE = ? AND PROP_NAME <> 'CRType'");  //clear all props for the CR alias, don't clear CR type.
			pstForDelete.setString(1, name);
			pstForDelete.setInt(2, type.value());
			pstForDelete.executeUpdate();

			pstForInsert = conn.prepareStatement(
					"INSERT INTO XMII_ConnStoreProp" +
							" (CONN_ALIAS, CONN_TYPE, PROP_NAME, PROP_VALUE)" +
							" VALUES (?,?,?,?)");

			for (Iterator<Entry<String, String>> it = properties.entrySet().iterator(); it.hasNext(); ) {
				Entry<String, String> entry = it.next();
				pName = entry.getKey();
				if (pName.equalsIgnoreCase("CRType"))//ignoring 'CRType' property, it is kept in the store
				{
					continue;
				}
				value = entry.getValue();
				value = properties.get(pName);
				pstForInsert.setString(1, name);
				pstForInsert.setInt(2, type.value());
				pstForInsert.setString(3, pName);
				pstForInsert.setString(4, StringUtil.isNullOrEmpty(value) ? null : value);
				pstForInsert.addBatch();

			}

			// Committed together with the delete above, so a failing insert batch leads to
			// rollback of the deleted rows as well.
			pstForInsert.executeBatch();
			trans.commit();
		} catch (SQLException e) {
			try {
				trans.rollback();
			} catch (SQLException ex) {
				LOG.error("Unable to rollback changes", ex);
			}
			throw new DAOException(e);
		} catch (ServiceLocatorException e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(conn, pstForInsert);
		}
	}

	/**
	 * Removes the header row and all property rows for an alias and type. Auto-commit is turned
	 * off and the connection's own commit and rollback are used. Deleting an alias that is not
	 * stored matches no rows and does not fail.
	 */
	public static void delete(String name, RemoteConnectionType type) throws DAOException {
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = XMIIDataSource.getConnection();
			conn.setAutoCommit(false);
			pst = conn.prepareStatement(
					"DELETE FROM XMII_ConnStore" +
							" WHERE CONN_ALIAS = ? AND CONN_TYPE = ?");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			pst.execute();
			pst.close();

			pst = conn.prepareStatement(
					"DELETE FROM XMII_ConnStoreProp" +
							" WHERE CONN_ALIAS = ? AND CONN_TYPE = ?");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			pst.execute();
			pst.close();

			// A single commit makes both deletes take effect together.
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException ex) {
				LOG.error("Unable to rollback changes", ex);
			}
			throw new DAOException(e);
		} catch (ServiceLocatorException e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}

	/**
	 * Returns a new map of property name to stored value for one alias and type. The map is never
	 * null and is empty when nothing is stored. PASSWORD values come back encrypted, and values
	 * stored as empty come back as null.
	 */
	public static Map<String, String> getProperties(String name, RemoteConnectionType type) throws DAOException {
		Map<String, String> map = new HashMap<String, String>();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement(
					"SELECT PROP_NAME, PROP_VALUE" +
							" FROM  XMII_ConnStoreProp" +
							" WHERE CONN_ALIAS = ? AND CONN_TYPE = ?");
			pst.setString(1, name);
			pst.setInt(2, type.value());
			rs = pst.executeQuery();
			while (rs.next()) {
				map.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(con, pst, rs);
		}
		return map;
	}

	/**
	 * Builds one ConnectionInfo per alias and type from the property table alone. The ORDER BY
	 * makes rows of one connection adjacent, and a new entry starts whenever the alias or type
	 * changes. Rows (A,1,x), (A,1,y), (B,1,z) give two entries: A with x and y, and B with z. A
	 * connection that has a header row but no property rows is not listed.
	 */
	public static List<ConnectionInfo> list() throws DAOException {
		List<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement(
					"SELECT CONN_ALIAS, CONN_TYPE, PROP_NAME, PROP_VALUE" +
							" FROM  XMII_ConnStoreProp" +
							" ORDER BY CONN_ALIAS, CONN_TYPE");
			rs = pst.executeQuery();
			String prevName = "";
			int prevType = -1;
			ConnectionInfo info = null;
			while (rs.next()) {
				String name = rs.getString(1);
				int type = rs.getInt(2);
				if (type == prevType && name.equals(prevName)) {
					info.putProperty(rs.getString(3), rs.getString(4));
				} else {
					// Skipped on the first row, when no entry has been started yet.
					if (info != null) {
						list.add(info);
					}
					prevName = name;
					prevType = type;
					info = new ConnectionInfo(name, RemoteConnectionType.lookup(type));
					info.putProperty(rs.getString(3), rs.getString(4));
				}
			}
			// Appends the last group, which the loop itself never adds.
			if (info != null) {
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
	 * Reads aliases from the header table only, sorted by the database's ordering of CONN_ALIAS;
	 * returns an empty list when none match.
	 */
	public static List<String> getAliasNames(RemoteConnectionType type) throws DAOException {
		List<String> list = new ArrayList<String>();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement(
					"SELECT CONN_ALIAS" +
							" FROM  XMII_ConnStore" +
							" WHERE CONN_TYPE = ?" +
							" ORDER BY CONN_ALIAS");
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
	 * True when a header row exists for the alias and type; property rows are not consulted.
	 */
	public static boolean exists(String name, RemoteConnectionType type) throws DAOException {
		boolean exists = false;
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			pst = con.prepareStatement(
					"SELECT CONN_ALIAS" +
							" FROM  XMII_ConnStore" +
							" WHERE CONN_ALIAS = ? AND CONN_TYPE = ?");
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
	 * Writes the status as text (for example 1 becomes "1") into an existing STATUS property row
	 * and returns the number of rows changed. Nothing is inserted, so 0 means the alias and type
	 * have no STATUS row. Unlike the readers, this takes any connection type.
	 */
	public static int updateAdapterStatus(int status, String connAlias, int connType) throws DAOException {
		int affectedRecords = -1;
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();

			pst = conn.prepareStatement("UPDATE XMII_ConnStoreProp "
					+ "SET PROP_VALUE = ? "
					+ "WHERE CONN_ALIAS = ? AND CONN_TYPE = ? AND PROP_NAME = 'STATUS'");
			pst.setString(1, String.valueOf(status));
			pst.setString(2, connAlias);
			pst.setInt(3, connType);

			affectedRecords = pst.executeUpdate();
			trans.commit();

		} catch (SQLException sqe) {
			sqe.printStackTrace();
			throw new DAOException(sqe);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(conn, pst);
		}

		return affectedRecords;
	}

	/**
	 *
	 * @return returns a map with key = connection alias and status=1 for active, 0 for inactive connections
	 * @throws DAOException
	 */

	public static Map<String, Integer> getAdapterStatusMap() throws DAOException {
		Map<String, Integer> statusMap = new HashMap<>();
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		ResultSet rs = null;

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();

			pst = conn.prepareStatement("SELECT CONN_ALIAS, PROP_VALUE "
					+ "FROM XMII_ConnStoreProp "
					+ "WHERE CONN_TYPE = ? AND PROP_NAME = 'STATUS'");
			// Limited to HANA_SDA connections.
			pst.setInt(1, RemoteConnectionType.HANA_SDA.value());

			rs = pst.executeQuery();
			while(rs.next()) {
				String alias = rs.getString(1);
				// A null or non-numeric STATUS value throws NumberFormatException, which is not
				// caught here and reaches the caller unwrapped.
				int status = Integer.parseInt(rs.getString(2));
				statusMap.put(alias, status);
			}
			trans.commit();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			throw new DAOException(sqe);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}

		return statusMap;
	}

	/**
	 *
	 * @param connAlias - Alias of HANA connection
	 * @return boolean status of adapter
	 * @throws DAOException
	 */

	public static boolean getAdapterStatus(String connAlias) throws DAOException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
		    conn = XMIIDataSource.getConnection();

			pst = conn.prepareStatement("SELECT PROP_VALUE "
					+ "FROM XMII_ConnStoreProp "
					+ "WHERE CONN_TYPE = ? AND PROP_NAME = 'STATUS' and CONN_ALIAS = ?");
			pst.setInt(1, RemoteConnectionType.HANA_SDA.value());
			pst.setString(2, connAlias);

			rs = pst.executeQuery();
			int status = 0; // Default status = 0 for disabled
			// If several rows match, the last one read wins; with no row, the default 0 stands.
			while(rs.next()) {
				status = Integer.parseInt(rs.getString(1));
			}
			// Only the value 1 counts as enabled; 0, 2 or any other integer yields false.
			if (status == 1) {
				return true;
			}
			return false;
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			throw new DAOException(sqe);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new DAOException(e);
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
	}

}
