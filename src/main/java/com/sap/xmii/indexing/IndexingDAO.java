/*
 * Reads and maintains rows of the XMII_INDEXING table, which record that a file or notification
 * (FileID) refers to some value (IndexValue) of a given IndexType. The list methods join those
 * rows to XMII_FILES/XMII_PATHS or XMII_NOTIFIC_CONF and map each result row to an IndexInfo
 * through populate or populateForPICObject. The write methods (save, delete, cleanup, deleteAll,
 * deleteEntityIndex) remove or rebuild rows by FileID or type code. Every method opens its own
 * connection from XMIIDataSource, releases it in finally, and rethrows a ServiceLocatorException
 * as an SQLException carrying its message.
 */
package com.sap.xmii.indexing;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO to process Indexing information
 */
public class IndexingDAO {
	/**
	 * Lists information for given {@link IndexType} and value
	 * 
	 * @param indexType {@link IndexType}
	 * @param index Index value
	 * @return List of {@link IndexInfo} instances
	 * @throws SQLException Exception
	 */
	public static final List<IndexInfo> list(IndexType indexType, String index) 
			throws SQLException {
		// Rows found for the type and value, ordered by full path; empty when nothing matches.
		List<IndexInfo> list = new ArrayList<IndexInfo>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT i.IndexValue, i.IndexType, i.FileID, f.PathID, f.Name, p.Fullpath, i.Detail ");
			sql.append("FROM XMII_INDEXING i, XMII_FILES f, XMII_PATHS p ");
			sql.append("WHERE i.IndexType = ? AND i.IndexValue = ? AND f.ID = i.FileID AND p.ID = f.PathID ");
			sql.append("ORDER BY FullPath");
			
			pst = conn.prepareStatement(sql.toString());
			// For FILE entries the value is passed through FileConstants.getFileName before
			// binding, so the caller's form of a file reference is converted to the form used as
			// IndexValue.
			if (indexType == IndexType.FILE) {
				index = FileConstants.getFileName(index);
			}
			pst.setInt(1, indexType.value());
			// The bound value is trimmed, so " X " matches rows stored as "X"; a null index fails
			// here with a NullPointerException before the query runs.
			pst.setString(2, index.trim());
			
			rs = pst.executeQuery();
			while (rs.next()) {
				IndexInfo info = IndexingDAO.populate(rs);
				list.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			// Runs on success and on failure, so the connection, statement and result set are
			// released even when the query or the mapping throws.
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	/**
	 * Lists information for given PI/PO object
	 * 
	 * @param index Name of PI/PO object
	 * @return List of {@link IndexInfo} instances
	 * @throws SQLException Exception
	 */
	public static final List<IndexInfo> listForPICObject(String index) 
			throws SQLException {
		// Collects two result sets into one list: rows from files first (ordered by path), then
		// rows from notifications (ordered by name), with no resorting across the two.
		List<IndexInfo> list = new ArrayList<IndexInfo>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			//PI objects referenced by files
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT i.IndexValue, i.IndexType, i.FileID, f.PathID, f.Name, p.Fullpath, i.Detail ");
			sql.append("FROM XMII_INDEXING i, XMII_FILES f, XMII_PATHS p ");
			sql.append("WHERE i.IndexType = ? AND i.IndexValue = ? AND f.ID = i.FileID AND p.ID = f.PathID ");
			sql.append("ORDER BY FullPath");
			
			pst = conn.prepareStatement(sql.toString());
			IndexType indexType = IndexType.PIC_OBJECTS;
			pst.setInt(1, indexType.value());
			pst.setString(2, index.trim());
			
			rs = pst.executeQuery();
			while (rs.next()) {
				IndexInfo info = IndexingDAO.populate(rs);
				list.add(info);
			}
			
			// The first result set and statement are closed here because the variables are reused
			// below, and the finally block only closes whatever they hold last.
			rs.close();
			pst.close();
			//PI objects referenced by rPCO notifications
			sql = new StringBuffer();
			// Column order differs from the file query (Name, PCoDataServer, Version in positions
			// 4 to 6), which is why these rows go through populateForPICObject rather than
			// populate.
			sql.append("SELECT i.IndexValue, i.IndexType, i.FileID, n.Name, n.PCoDataServer, n.Version, i.Detail ");
			sql.append("FROM XMII_INDEXING i, XMII_NOTIFIC_CONF n ");
			sql.append("WHERE i.IndexType = ? AND i.IndexValue = ? AND n.ID = i.FileID ");
			sql.append("ORDER BY Name");
			
			pst = conn.prepareStatement(sql.toString());
			indexType = IndexType.PIC_OBJECTS_RPCO;
			pst.setInt(1, indexType.value());
			pst.setString(2, index.trim());
			
			rs = pst.executeQuery();
			while (rs.next()) {
				IndexInfo info = IndexingDAO.populateForPICObject(rs);
				list.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	/**
	 * List of information for given Dataserver
	 * 
	 * @param index index Name of Dataserver
	 * @return List of {@link IndexInfo} instances
	 * @throws SQLException Exception
	 */
	public static final List<IndexInfo> listForDataServer(String index) 
			throws SQLException {
		// Same two-step pattern as listForPICObject, using the DATASERVER type for file references
		// and DATASERVER_RPCO for notification references.
		List<IndexInfo> list = new ArrayList<IndexInfo>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			//Data server referenced by files
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT i.IndexValue, i.IndexType, i.FileID, f.PathID, f.Name, p.Fullpath, i.Detail ");
			sql.append("FROM XMII_INDEXING i, XMII_FILES f, XMII_PATHS p ");
			sql.append("WHERE i.IndexType = ? AND i.IndexValue = ? AND f.ID = i.FileID AND p.ID = f.PathID ");
			sql.append("ORDER BY FullPath");
			
			pst = conn.prepareStatement(sql.toString());
			IndexType indexType = IndexType.DATASERVER;
			pst.setInt(1, indexType.value());
			pst.setString(2, index.trim());
			
			rs = pst.executeQuery();
			while (rs.next()) {
				IndexInfo info = IndexingDAO.populate(rs);
				list.add(info);
			}
			
			// Closed before reuse so that the first query's resources do not stay open while the
			// second one runs.
			rs.close();
			pst.close();
			//Data server referenced by rPCO notifications
			sql = new StringBuffer();
			sql = new StringBuffer();
			sql.append("SELECT i.IndexValue, i.IndexType, i.FileID, n.Name, n.PCoDataServer, n.Version, i.Detail ");
			sql.append("FROM XMII_INDEXING i, XMII_NOTIFIC_CONF n ");
			sql.append("WHERE i.IndexType = ? AND i.IndexValue = ? AND n.ID = i.FileID ");
			sql.append("ORDER BY Name");
			
			pst = conn.prepareStatement(sql.toString());
			indexType = IndexType.DATASERVER_RPCO;
			pst.setInt(1, indexType.value());
			pst.setString(2, index.trim());
			
			rs = pst.executeQuery();
			while (rs.next()) {
				IndexInfo info = IndexingDAO.populateForPICObject(rs);
				list.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	/**
	 * List of information for missing references of given {@link IndexType}
	 * 
	 * @param indexType {@link IndexType}
	 * @return List of {@link IndexInfo} instances
	 * @throws SQLException Exception
	 */
	public static final List<IndexInfo> missing(IndexType indexType) 
			throws SQLException {
		// Returns index rows of the given type whose referenced target does not exist, ordered by
		// value and then path.
		List<IndexInfo> list = new ArrayList<IndexInfo>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT i.IndexValue, i.IndexType, i.FileID, f.PathID, f.Name, p.Fullpath, i.Detail ");
			sql.append("FROM XMII_INDEXING i, XMII_FILES f, XMII_PATHS p ");
			// The type code is an int from the enum, so it is appended as text instead of being
			// bound as a parameter.
			sql.append("WHERE indextype = ").append(String.valueOf(indexType.value()));
			sql.append(" AND f.id = i.fileId AND p.id = f.pathid");
			
			// Types without a case here get no existence filter, so the query then returns every
			// row of that type.
			switch(indexType) {
			case FILE:
				// the referenced file is matched by the RefPath & RefName fields in table Indexing,
				// not by its file ID
				sql.append(" AND NOT EXISTS (SELECT f.ID,f.PATHID as CNAME FROM XMII_FILES f, XMII_PATHS p");
				sql.append(" WHERE f.pathId = p.ID AND p.Fullpath = RefPath AND f.Name = RefName)");
				break;
			case DATASERVER:
				sql.append(" AND IndexValue NOT IN (SELECT NAME FROM XMII_SERVERS)");
				break;
			case CONNECTION:
				sql.append(" AND IndexValue NOT IN (SELECT CONN_ALIAS FROM XMII_CONNSTORE)");
				break;
			case CREDENTIAL:
				// Only credentials of type BLS count as existing, so a key stored under another
				// credential type is still reported as missing.
				sql.append(" AND IndexValue NOT IN (SELECT CREDKEY FROM XMII_CREDSTORE WHERE CREDTYPE = ");
				sql.append(String.valueOf(CredentialType.BLS.value()));
				sql.append(")");
				break;
			default:
				break;
			}
			
			sql.append(" ORDER BY IndexValue,FullPath");
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				IndexInfo info = IndexingDAO.populate(rs);
				list.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		
		return list;
	}

	/**
	 * Stores indexing for a file based on references
	 * 
	 * @param fileID File ID
	 * @param list List of {@link IndexData}
	 * @throws SQLException Exception
	 */
	public static final void save(long fileID, List<IndexData> list) 
			throws SQLException {
		// Replaces the index rows of one file: first a delete by FileID, then one batched insert
		// per list entry, all on the same connection.
		Connection conn = null;
		PreparedStatement pst = null;
		IndexType index = null;
		StringBuilder sql = new StringBuilder("DELETE FROM XMII_INDEXING WHERE FileID = ?");
		try {
			// The list's first element alone decides whether the delete is restricted by type; a
			// null or empty list leaves index null and deletes every row of the file.
			if (list != null && !list.isEmpty()) {
				IndexData indexData = list.get(0);
				index = indexData.getIndexType();
			}
			conn = XMIIDataSource.getConnection();
			// For ENTITY lists only rows of that type are removed, so other index rows stored
			// under the same ID survive the rewrite.
			if (index == IndexType.ENTITY) {
				sql.append("AND INDEXTYPE = ?");
			}
			pst = conn.prepareStatement(sql.toString());
			pst.setLong(1, fileID);
			if (index == IndexType.ENTITY) {
				pst.setInt(2, index.value());
			}
			/*
			* perform DELETE
			*/
			pst.executeUpdate();
			// Closed before the variable is reused for the insert; the finally block only closes
			// the insert statement.
			pst.close();
			
			/*
			* perform INSERT
			*/
			pst = conn.prepareStatement("INSERT INTO XMII_INDEXING (IndexType, IndexValue, FileID, Detail," 
									+ " RefPath, RefName) VALUES (?,?,?,?,?,?)");
			// A null list reaches this loop after the delete has already run and throws a
			// NullPointerException; an empty list adds nothing and the batch executes with no
			// rows.
			for (IndexData data: list) {
				pst.setInt(1, data.getIndexType().value());
				pst.setString(2, data.getIndex());
				pst.setLong(3, fileID);
				pst.setString(4, data.getDetail());
				pst.setString(5, data.getRefPath());
				pst.setString(6, data.getRefName());
				
				pst.addBatch();
			}
			// All rows are sent in one batch, so a failing row makes executeBatch throw an
			// SQLException.
			pst.executeBatch();		
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Removes indexing data for given file ID
	 * 
	 * @param fileID File Id
	 * @throws SQLException Exception
	 */
	public static final void delete(long fileID) 
			throws SQLException {
		// Removes every index row whose FileID matches, regardless of type.
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("DELETE FROM XMII_INDEXING WHERE FileID = ?");
			pst.setLong(1, fileID);
			/*
			* perform DELETE
			*/
			pst.executeUpdate();				
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Removes indexing data for non-existing files
	 * 
	 * @throws SQLException Exception
	 */
	public static final void cleanup() 
			throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.createStatement();
			/*
			 * perform DELETE for file indexing, then for notification indexing
			 */
			stmt.executeUpdate("DELETE FROM XMII_INDEXING WHERE INDEXTYPE <> 6"  
					+ " AND INDEXTYPE <> 7 AND FileID NOT IN (SELECT ID FROM XMII_FILES)");
			// Rows with type codes 6 or 7 point at notification IDs rather than file IDs, so they
			// are checked against XMII_NOTIFIC_CONF; the first statement excludes them so that
			// they are not deleted for lacking a matching file.
			stmt.executeUpdate("DELETE FROM XMII_INDEXING WHERE (INDEXTYPE = 6 OR INDEXTYPE = 7) " 
					+ "AND FileID NOT IN (SELECT ID FROM XMII_NOTIFIC_CONF)");
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * Deletes complete indexing data
	 * 
	 * @throws SQLException Exception
	 */
	public static final void deleteAll() 
			throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.createStatement();
			// Empties the whole table with no filter.
			stmt.executeUpdate("DELETE FROM XMII_INDEXING");
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * Returns count of indexing records in database
	 * 
	 * @return Count of records
	 * @throws SQLException Exception
	 */
	public static final long count() 
			throws SQLException {
		// Stays -1 if the query yields no row, so callers can tell a result of zero apart from no
		// result.
		long count = -1;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT count(*) FROM XMII_INDEXING");
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				count = rs.getLong(1);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		
		return count;
	}
	
	/**
	 * Expects the column order IndexValue, IndexType, FileID, PathID, Name, Fullpath, Detail used
	 * by the file-join queries.
	 */
	private static IndexInfo populate(ResultSet rs) 
			throws SQLException{
		IndexType indexType = IndexType.lookup(rs.getInt(2));
		IndexInfo info = new IndexInfo(indexType, rs.getString(1));
		
		info.setFileID(rs.getLong(3));
		info.setPathID(rs.getLong(4));
		String fileName = rs.getString(5);
		// Strips the name from the first ".cemd" onward; for path "/Proj/Web" and name
		// "Orders.cemd" the full path becomes "/Proj/Web/Orders", while a name without the suffix
		// is kept as is.
		if(!StringUtil.isNullOrEmpty(fileName) && fileName.endsWith(".cemd")){
			fileName = fileName.substring(0, fileName.indexOf(".cemd"));
		}
		info.setFullpath(rs.getString(6) + "/" + fileName);
		String details = rs.getString(7);
		// A null detail is stored as an empty string so that readers of IndexInfo do not get null.
		if (StringUtil.isNull(details)) {
			details = "";
		}
		info.setDetail(details);
		
		return info;
	}
	
	/**
	 * Expects the notification column order, where position 4 is Name, 5 is PCoDataServer and 6 is
	 * Version.
	 */
	private static IndexInfo populateForPICObject(ResultSet rs) 
			throws SQLException{
		IndexType indexType = IndexType.lookup(rs.getInt(2));
		IndexInfo info = new IndexInfo(indexType, rs.getString(1));
		
		info.setFileID(rs.getLong(3));
		// Notification rows have no path, so the path ID is set to 0.
		info.setPathID(0);
		// Builds server/name/version; server "S1", name "N1" and version 3 give "S1/N1/3".
		info.setFullpath(rs.getString(5) + "/" + rs.getString(4) + "/" + rs.getInt(6));
		String details = rs.getString(7);
		if (StringUtil.isNull(details)) {
			details = "";
		}
		info.setDetail(details);
		
		return info;
	}
	
	/**
	 * Expects only five columns, with the full path in column 4 and the detail in column 5.
	 */
	private static IndexInfo populateForDataServer(ResultSet rs) 
			throws SQLException{
		IndexType indexType = IndexType.lookup(rs.getInt(2));
		IndexInfo info = new IndexInfo(indexType, rs.getString(1));
		
		info.setFileID(rs.getLong(3));
		info.setPathID(0);
		info.setFullpath(rs.getString(4));
		String details = rs.getString(5);
		if (StringUtil.isNull(details)) {
			details = "";
		}
		info.setDetail(details);
		
		return info;
	}
	
	/**
	 * Appends to the caller's list instead of returning a new one, so results can be merged with
	 * those of other lookups.
	 */
	public static void listForEntity(IndexType itype, String name, List<IndexInfo> results)
			throws SQLException{
			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet result = null;
			try {
				// Joins entity details to index rows by matching the entity ID against FILEID and
				// returns only the entity names.
				String sql =
					"SELECT ENTITY_NAME FROM XMII_ENTITY_DETAIL,XMII_INDEXING "
							+ " WHERE IndexType = ? AND IndexValue = ? AND ID = FILEID ORDER BY ENTITY_NAME";
				connection = XMIIDataSource.getConnection();
				statement = connection.prepareStatement(sql);
				statement.setInt(1, itype.value());
				statement.setString(2, name.trim());

				result = statement.executeQuery();
				while (result.next()) {
					// The untrimmed name is passed on, so the IndexInfo value keeps any
					// surrounding spaces even though the query used the trimmed form.
					IndexInfo info = populateEntity(result, itype, name);
					results.add(info);
				}
			} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			} finally {
				XMIIDataSource.close(connection, statement, result);
			}
	}
	
	private static IndexInfo populateEntity(
			ResultSet rs, IndexType itype, String name)
			throws SQLException {
		// Only the full path (the entity name) and a fixed detail are set; file and path IDs are
		// left at whatever IndexInfo starts with.
		IndexInfo info = new IndexInfo(itype, name);
		String entityName = rs.getString(1);
		info.setFullpath(entityName);
		info.setDetail("OdataEntityDetail");
		return info;
	}
	
	public static final void deleteEntityIndex(long entityID)
			throws SQLException {
			Connection conn = null;
			PreparedStatement pst = null;

			try {
				conn = XMIIDataSource.getConnection();
				// Removes only rows with type code 8 for this ID, so other rows sharing the same
				// FileID are kept.
				pst = conn.prepareStatement("DELETE FROM XMII_INDEXING WHERE FileID = ? AND INDEXTYPE = 8");
				pst.setLong(1, entityID);

				/*
				 * perform DELETE
				 */
				pst.executeUpdate();
			} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			} finally {
				XMIIDataSource.close(conn, pst);
			}
	}
}
