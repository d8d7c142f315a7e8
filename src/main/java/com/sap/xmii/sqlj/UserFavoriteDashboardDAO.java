/*
 * Stores, checks, removes and lists a user's favorite dashboards, keyed by file ID and user name,
 * in the XMII_USER_FAV_DSH table. Each static method opens its own connection from XMIIDataSource
 * and closes it in a finally block. The insert and the delete also run inside a JTAHandler
 * transaction, which is committed on success and rolled back on SQLException. Listing joins the
 * favorites with XMII_FILES and turns each row into a DBFileInfo.
 */
package com.sap.xmii.sqlj;

import com.sap.xmii.common.FileConstants;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages user's favorite dashboards in DB.
 */
public class UserFavoriteDashboardDAO {
	/**
	 * Used only by getAllFavorites, which logs SQL errors before rethrowing them.
	 */
	private static Logger LOG = new Logger(UserFavoriteDashboardDAO.class);
	
	/**
	 * Inserts a dashboard ID to XMII_USER_FAV_DSH table
	 * 	
	 * @param fileID
	 * @param userName
	 * @return
	 * @throws SQLException 
	 * @throws ServiceLocatorException
	 */
	public static final boolean insertFavorite(long fileID, String userName) throws SQLException, ServiceLocatorException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		
		boolean recordInserted = false;
		
		try{
			// The transaction is begun before the connection is obtained, so the insert runs
			// inside it, and commit happens only after executeUpdate returns.
			trans.begin();
			conn = XMIIDataSource.getConnection();	
			 statement = "INSERT INTO XMII_USER_FAV_DSH (FILEID, USERNAME) VALUES (?,?)";
			 stmt = conn.prepareStatement(statement);			
			 stmt.setLong(1, fileID);
			 stmt.setString(2, userName); 
			 stmt.executeUpdate();
			 trans.commit();
			 // Set only after commit, so the method either returns true or throws; it never
			 // returns false.
			 recordInserted = true;
		}		
		 catch(final SQLException t){
			 trans.rollback(); 
			 // The rethrown exception copies only the message and stack trace of the original, so
			 // its SQL state and vendor code are not carried over.
			 final SQLException e= new SQLException(t.getMessage());
			 e.setStackTrace(t.getStackTrace());
			 throw e;
		} finally{
			XMIIDataSource.close(conn, stmt);
		}
		return recordInserted;
	}

	/**
	 * The dashboard will be queried from XMII_USER_FAV_DSH table with the dashboard fileID
	 * 
	 * @param fileID
	 * @param userName
	 * @return
	 * @throws SQLException 
	 */
	public static final String findFavorite(long fileID, String userName) throws SQLException, ServiceLocatorException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		
		// Returned as the text flag "T" when at least one row matches both file ID and user name,
		// otherwise "F"; several matching rows still yield "T".
		String recordExists = "F";
		
		try{
			conn = XMIIDataSource.getConnection();		
			statement = "SELECT * FROM XMII_USER_FAV_DSH WHERE FILEID = ? AND USERNAME = ? ";
			stmt = conn.prepareStatement(statement);	
			stmt.setLong(1, fileID);
			stmt.setString(2, userName);
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				recordExists = "T"; // Record exists
			}else{
				recordExists = "F"; // Record does not exist
			}
			
		}		
		 catch(final SQLException t){
			 // Same rethrow as in insertFavorite, without a rollback because no transaction was
			 // begun.
			 final SQLException e= new SQLException(t.getMessage());
			 e.setStackTrace(t.getStackTrace());
			 throw e;
		} finally{
			XMIIDataSource.close(conn, stmt);
		}
		return recordExists;
	}
	

    /**
	 * The dashboard will be deleted in XMII_USER_FAV_DSH table with the dashboard fileID
	 * 
	 * @param fileID
	 * @param userName
	 * @return
	 * @throws SQLException 
	 */
	public static final boolean deleteFavorite(long fileID, String userName) throws SQLException, ServiceLocatorException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		
		boolean recordDeleted = false;
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			statement = "DELETE FROM XMII_USER_FAV_DSH WHERE FILEID = ? AND USERNAME = ? ";
			stmt = conn.prepareStatement(statement);	
			stmt.setLong(1, fileID);
			stmt.setString(2, userName);
			stmt.executeUpdate();
			trans.commit();
			// True means the delete committed, not that a row existed: the update count is
			// ignored, so deleting a favorite that is not stored still returns true.
			recordDeleted = true;
		} catch (SQLException t) {
			trans.rollback();
			final SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return recordDeleted;
	}
	
	/**
	 * Gets the favorite dashboards from XMII_USER_FAV_DSH table for a particular user.
	 * 
	 * @param userName
	 * @return
	 * @throws SQLException 
	 */
	public static List<DBFileInfo> getAllFavorites(String userName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// Stays empty when the user has no favorites.
		ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
		
		try {
			conn = XMIIDataSource.getConnection();
	        
			// Inner join, so favorites whose FILEID has no row in XMII_FILES are left out of the
			// result.
			String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY FROM XMII_FILES f, XMII_USER_FAV_DSH u WHERE u.USERNAME = ? AND (f.ID = u.FILEID)";
	        stmt = conn.prepareStatement(statement);
	        stmt.setString(1, userName);
	        rs = stmt.executeQuery();
	        
	        while (rs.next()) {
	        	DBFileInfo info = new DBFileInfo();
	            info.setFileId(rs.getLong(1));
	            
	            // Get the filename without extension here...
	            int fileNameLength = rs.getString(2).length();
	            // Drops the last five characters of the stored name; for example, a 10-character
	            // name keeps its first 5.
	            String fileDisplayName = rs.getString(2).substring(0, fileNameLength - 5);
	            info.setFileName(fileDisplayName);
	           
	            info.setDescription(rs.getString(3));
	            // Resolves PATHID to a path through PathsDAO, with one call per row.
	            info.setPath(PathsDAO.getPath(rs.getLong(4)));
	            
	            Timestamp modifiedDate = rs.getTimestamp(5);
	            
	            // Falls back to the creation time in column 7 when no modification time is stored.
	            if(modifiedDate != null )
				  info.setModified(modifiedDate);
				else
				  info.setModified(rs.getTimestamp(7)); 				  
	            
	            
	            String modifiedBy = rs.getString(6); 
				  	
				     // A null or single-space modifier counts as absent and is replaced by the
				     // creator from column 8.
				     if(!" ".equals(modifiedBy) && modifiedBy != null )
					  info.setModifiedBy(modifiedBy);
				     else
					  info.setModifiedBy(rs.getString(8));
				     
				 info.setCreated(rs.getTimestamp(7));
		    	 info.setCreatedBy(rs.getString(8));
	                 
	            // The file type is derived from the full stored name, extension included.
	            info.setFileType(FileConstants.getClass(rs.getString(2)));
	            result.add(info);
	        }
		} catch (final ServiceLocatorException e) {
			// A failed data-source lookup is rethrown as SQLException with only its message, so
			// callers handle one exception type; it is not logged.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (final SQLException e) {
			LOG.error("Error while getting file details",e);
			throw e;
		} finally {
			// This method also closes the ResultSet along with the connection and statement.
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
	}
}
