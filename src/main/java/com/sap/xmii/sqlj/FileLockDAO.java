/*
 * Reads and writes per-file lock ownership in the XMII_FILE_LOCK table, where a row's USERNAME
 * names the user holding the lock on that FILEID. A lock is taken by setting USERNAME on an
 * existing row or inserting a new row, and it is released by setting USERNAME back to NULL rather
 * than deleting the row. For that reason the lookups treat a null USERNAME as unlocked. Each
 * static method opens its own connection from XMIIDataSource, rethrows any SQLException, and
 * closes its resources in a finally block, so nothing is shared between calls.
 */
package com.sap.xmii.sqlj;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.FileLockDetails;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileLockDao Class, implements users locked Files.
 * 
 *  
 */
public class FileLockDAO {

	/**
	 * Looks up all three file ids in one query and returns a map from FILEID to lock owner. Files
	 * with no row or a null USERNAME are left out. If two arguments are equal, for example fileID
	 * and htmlFileID are both 7, the map holds one entry for 7.
	 */
	public static final Map<Long, String> getUserForLockedFile(long fileID,
			long mobileFileID, long htmlFileID) throws SQLException,
			ServiceLocatorException {
		String statement = null;
		Map<Long, String> userNames = new HashMap<Long, String>();
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			statement = "SELECT USERNAME , FILEID FROM XMII_FILE_LOCK WHERE FILEID IN ( ? ,? ,?)";
			stmt = conn.prepareStatement(statement);
			stmt.setLong(1, fileID);
			stmt.setLong(2, mobileFileID);
			stmt.setLong(3, htmlFileID);
			rs = stmt.executeQuery();
			while (rs.next() ) {
				if (rs.getString(1) != null) {
					userNames.put(rs.getLong(2), rs.getString(1));
				}
			}
		} catch (SQLException t) {
			throw t;
		} finally {
			// Runs on both normal return and rethrow, so the connection is released even when the
			// query fails.
			XMIIDataSource.close(conn, stmt, rs);
		}
		return userNames;
	}

	/**
	 * Tries an UPDATE first and falls back to an INSERT, so it returns the row count of whichever
	 * statement ran last. That count is 1 when a single row exists or is created.
	 */
	public static int insertOrUpdateFileLock(long fileID, String userName)
			throws SQLException, ServiceLocatorException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		int result = 0;
		try {
			conn = XMIIDataSource.getConnection();
			statement = "UPDATE XMII_FILE_LOCK SET USERNAME = ?  WHERE FILEID = ?";
			stmt = conn.prepareStatement(statement);
			stmt.setString(1, userName);
			stmt.setLong(2, fileID);
			result = stmt.executeUpdate();
			if (result == 0) // update failed need to do insert
			{
				statement = "INSERT INTO XMII_FILE_LOCK (FILEID , USERNAME) VALUES(?, ?)";
				stmt = conn.prepareStatement(statement);
				stmt.setLong(1, fileID);
				stmt.setString(2, userName);
				result = stmt.executeUpdate();
			}
		} catch (SQLException t) {
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return result;
	}

	/**
	 * Unlocks every listed file in one statement and returns the number of rows updated. The list
	 * must be non-empty, because the loop is what closes the IN parenthesis.
	 */
	public static int releaseFileLockedBy(List<Long> fileIdList)
			throws ServiceLocatorException, SQLException {
		StringBuffer statement = new StringBuffer();
		PreparedStatement stmt = null;
		Connection conn = null;
		int result = 0;
		try {
			conn = XMIIDataSource.getConnection();
			statement
					.append("UPDATE XMII_FILE_LOCK SET USERNAME = NULL  WHERE FILEID IN ( ");
			/* add one parameter marker per file id */
			for (int i = 0; i < fileIdList.size(); i++) {
				// For three ids this builds "IN (  ? ,  ? ,  ? )", with the last marker closing
				// the list.
				if (i == fileIdList.size() - 1) {
					statement.append(" ? )");
				} else {
					statement.append(" ? , ");
				}
			}
			stmt = conn.prepareStatement(statement.toString());
			for (int i = 0; i < fileIdList.size(); i++) {
				// JDBC parameter indexes start at 1, so id i binds to marker i + 1.
				stmt.setLong((i + 1), fileIdList.get(i));
			}

			result = stmt.executeUpdate();
		} catch (SQLException t) {
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return result;
	}

	/**
	 * Joins each lock to its file name and folder path. An admin gets every held lock, and any
	 * other caller gets only the locks whose USERNAME equals userName.
	 */
	public static List<FileLockDetails> getUserLockedFiles(String userName,boolean miiAdmin)
			throws SQLException, ServiceLocatorException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		List<FileLockDetails> userFileList = new ArrayList<FileLockDetails>();
		try {
			conn = XMIIDataSource.getConnection();
			if ( miiAdmin )
			{
				statement = "SELECT A.USERNAME,C.FULLPATH , B.NAME FROM XMII_FILE_LOCK A, XMII_FILES B, XMII_PATHS C WHERE A.USERNAME IS NOT NULL AND A.FILEID = B.ID AND B.PATHID = C.ID";
				stmt = conn.prepareStatement(statement);
			}
			else
			{
				statement = "SELECT A.USERNAME,C.FULLPATH , B.NAME FROM XMII_FILE_LOCK A, XMII_FILES B, XMII_PATHS C WHERE A.USERNAME = ? AND A.FILEID = B.ID AND B.PATHID = C.ID";
				stmt = conn.prepareStatement(statement);
				stmt.setString(1, userName);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FileLockDetails fileLockDetails = new FileLockDetails();
				fileLockDetails.setFileName(rs.getString(3));
				fileLockDetails.setFullPath(rs.getString(2));
				fileLockDetails.setUser(rs.getString(1));
				userFileList.add(fileLockDetails);
			}
		} catch (SQLException t) {
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return userFileList;
	}

	public static String getUserForLockedCEMDFile(long fileID)
			throws ServiceLocatorException, SQLException {
		String statement = null;
		String userNames = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Only the USERNAME column is selected, under the alias FILEID. The method returns
			// null when no row exists or the lock has been released.
			statement = "SELECT USERNAME FILEID FROM XMII_FILE_LOCK WHERE FILEID = ?";
			stmt = conn.prepareStatement(statement);
			stmt.setLong(1, fileID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				userNames =  rs.getString(1);
			}
		} catch (SQLException t) {
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return userNames;
	}

}
