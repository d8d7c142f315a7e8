package com.sap.xmii.webide.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.FileLockDetails;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.webide.core.WEBIDEUserDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for the XMII_FILE_LOCK table; each method opens its own connection and closes it
 * in finally, so calls never share a transaction.
 */
public class WebIDEFileDAO {
	    
    /**
     * Returns a details object with no fields set when no lock row exists for the file, so callers
     * must test the fields rather than test for null.
     */
    public static final WEBIDEUserDetails getUserForLockedFile(long fileID) throws SQLException, ServiceLocatorException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
        ResultSet rs = null;
        WEBIDEUserDetails userDetails = new WEBIDEUserDetails();
		try {
			conn = XMIIDataSource.getConnection();
			statement = "SELECT USERNAME,IS_WEBIDE FROM XMII_FILE_LOCK WHERE FILEID = ?  ";
			stmt = conn.prepareStatement(statement);
			stmt.setLong(1,fileID);
            
            rs = stmt.executeQuery();
            if(rs.next()){
            	// A null USERNAME becomes an empty string so callers can compare without a null
            	// check.
            	userDetails.setUserName(rs.getString(1) == null ? "" : rs.getString(1));
            	userDetails.setIsWebId(rs.getInt(2));
            	userDetails.setMessage("");
            }

		}
		catch (SQLException t) {
			throw t;
		}
		finally 
		{
			XMIIDataSource.close(conn, stmt, rs);
		}
		  return userDetails;
	}
    /** 
     * Insert/Update row with user info 
     * @param fileID
     * @param userName
     * @return
     * @throws ServiceLocatorException
     * @throws SQLException
     */
	public static int insertOrUpdateFileLock(long fileID, String userName) throws ServiceLocatorException, SQLException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		int result = 0;
		try {
			 conn = XMIIDataSource.getConnection(); // Get the database connection
			 //=== check if row exists in the lock table then update
        	 statement = "UPDATE XMII_FILE_LOCK SET USERNAME = ? , IS_WEBIDE = 1 WHERE FILEID = ?";
        	 stmt = conn.prepareStatement(statement);
        	 stmt.setString(1, userName);
        	 stmt.setLong(2,fileID);
             result = stmt.executeUpdate();
             // The update statement is closed here because stmt is reassigned below and the
             // finally block only closes the last one.
             stmt.close();
             //==== if no row exists then insert the row
             if(result == 0) {
            	 statement = "INSERT INTO XMII_FILE_LOCK (FILEID , USERNAME , IS_WEBIDE) VALUES(?, ? ,?)";
            	 stmt = conn.prepareStatement(statement);
            	 stmt.setLong(1,fileID);
            	 stmt.setString(2, userName);
            	 stmt.setInt(3, 1);
            	 result = stmt.executeUpdate();
             }
        }
		catch (SQLException t) {
			throw t;
		}
		finally 
		{
			XMIIDataSource.close(conn, stmt, rs);
		}
		// Returns the count of rows touched by whichever statement ran last, normally 1.
		return result;
	}
	
	/**
	 * This method is used for fetching all file locked by one user based on one level path
	 * @param userName
	 * @param path
	 * @return List of Files and their path
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static List<FileLockDetails> getUserLockedFiles(String userName,String path) throws ServiceLocatorException, SQLException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
        List<FileLockDetails> userFileList = new ArrayList<FileLockDetails>();
        // With no path the LIKE pattern is a bare "%", which matches every folder; with a path,
        // for example "Proj/Web", it matches "Proj/Web" and every path that starts with it.
        String parentPath = "%";
        if(!StringUtil.isNullOrEmpty(path)) {
        	// Characters such as "%" or "_" inside the path act as LIKE wildcards, since they are
        	// not escaped.
        	parentPath = path+"%";
        }
		try {
			 conn = XMIIDataSource.getConnection(); // Get the database connection
			 //=== fetch file information
        	 statement = "SELECT A.USERNAME,C.FULLPATH , B.NAME FROM XMII_FILE_LOCK A, XMII_FILES B, XMII_PATHS C WHERE A.USERNAME = ? AND A.IS_WEBIDE = 1 AND A.FILEID = B.ID AND B.PATHID = C.ID AND C.FULLPATH LIKE ?";
        	 stmt = conn.prepareStatement(statement);
        	 stmt.setString(1, userName);
        	 stmt.setString(2, parentPath);
             rs = stmt.executeQuery();
             while(rs.next()) {
	             FileLockDetails fileLockDetails = new FileLockDetails();
	             fileLockDetails.setFileName(rs.getString(3));
	             fileLockDetails.setFullPath(rs.getString(2));
	             fileLockDetails.setUser(rs.getString(1));
	             userFileList.add(fileLockDetails);
	         }
        }
		catch (SQLException t) {
			throw t;
		}
		finally 
		{
			XMIIDataSource.close(conn, stmt, rs);
		}
		return userFileList;
	}
	/**
	 * This method is used for fetching all file locked by one user based on two level path
	 * @param userName
	 * @param path
	 * @param name
	 * @return List of Files and their path
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static List<FileLockDetails> getUserLockedFiles(String userName,String path,String name) throws ServiceLocatorException, SQLException {
		String statement = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		List<FileLockDetails> userFileList = new ArrayList<FileLockDetails>();
		try {
			 conn = XMIIDataSource.getConnection(); // Get the database connection
			 //=== fetch file information
        	 statement = "SELECT A.USERNAME,C.FULLPATH , B.NAME FROM XMII_FILE_LOCK A, XMII_FILES B, XMII_PATHS C WHERE A.USERNAME = ? AND A.IS_WEBIDE = 1 AND A.FILEID = B.ID AND B.PATHID = C.ID AND C.FULLPATH = ? AND B.NAME = ?";
        	 stmt = conn.prepareStatement(statement);
        	 stmt.setString(1, userName);
        	 stmt.setString(2, path);
        	 stmt.setString(3,name);
             rs = stmt.executeQuery();
             while(rs.next()) {
	             FileLockDetails fileLockDetails = new FileLockDetails();
	             fileLockDetails.setFileName(rs.getString(3));
	             fileLockDetails.setFullPath(rs.getString(2));
	             fileLockDetails.setUser(rs.getString(1));
	             userFileList.add(fileLockDetails);
	         }
        }
		catch (SQLException t) {
			throw t;
		}
		finally 
		{
			XMIIDataSource.close(conn, stmt, rs);
		}
		return userFileList;
	}
	
	/**
	 * Deletes the web IDE locks of the files passed in parameter, restricted to the user if one is given
	 * @param fileIdList
	 * @param userName
	 * @return
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static int releaseFileLockedBy(List<Long>fileIdList,String userName) throws ServiceLocatorException, SQLException {
		StringBuilder statement = new StringBuilder();
		PreparedStatement stmt = null;
		Connection conn = null;
		boolean isUserNameReq = false;
		int result = 0;
		try {
			conn = XMIIDataSource.getConnection();
			
			// The statement holds one "?" per id. Three ids give "IN (  ? ,  ? ,  ? )"; an empty
			// list leaves "IN ( " unclosed, so the database rejects it.
			statement.append("DELETE FROM XMII_FILE_LOCK WHERE FILEID IN ( ");
			for(int i=0;i<fileIdList.size();i++){
				if(i == fileIdList.size()-1){
					statement.append(" ? )");
				}else{
					statement.append(" ? , ");
				}
			}
			statement.append("AND IS_WEBIDE = 1");
			// A null or empty user name drops the USERNAME filter, so listed locks are deleted
			// whoever holds them.
			if(userName != null && !StringUtil.isEmpty(userName)){
				statement.append(" AND USERNAME = ?");
				isUserNameReq = true;
			}
			
			stmt = conn.prepareStatement(statement.toString());
			
			int i=0;
			while(i<fileIdList.size()){
				stmt.setLong(i+1, fileIdList.get(i));
				i++;
			}
			if(isUserNameReq){
				// The user name binds after all ids, matching its position after the IN list.
				stmt.setString(fileIdList.size()+1, userName);
			}
			result = stmt.executeUpdate();
					
		}catch(SQLException t){
			throw t;
		}finally{
			XMIIDataSource.close(conn, stmt);
		}
		return result;
	}
	
	/**
	 * Method to fetch all available projects.
	 * This method returns the collection of project Path Object which have the following 
	 * tags for a repo path <project hidden="F"> <system> 
	 * @return
	 * @throws SQLException
	 */
	public static List<Path> getProjectPaths() throws SQLException {
		List<Path> result = new ArrayList<Path>();
		Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	conn = XMIIDataSource.getConnection();
        	// Only top-level paths (PARENTID = -1) that are neither hidden nor system projects are
        	// returned.
        	stmt = conn.prepareStatement("SELECT p.ID, p.PARENTID, p.FULLPATH, p.CREATED, p.CREATEDBY, p.MODIFIED, p.MODIFIEDBY, p.REMOTEPATH, p.CHECKEDOUTBY, p.STATUS, pr.COMPONENTNAME FROM XMII_PATHS p, XMII_PROJECTS pr WHERE PARENTID = -1 AND pr.PathId = p.ID AND pr.hidden = 'F' AND  pr.system = 'F' ORDER BY FullPath");

        	rs = stmt.executeQuery();
        	
            while(rs.next()) {
            	Path path = populate(rs);
            	// Column 11 comes from the projects table and is outside what populate reads.
            	path.setComponentName(rs.getString(11));
            	result.add(path);
            }
        } catch (ServiceLocatorException e) {
        	throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
		    XMIIDataSource.close(conn, stmt, rs);				
		}
        // The SQL ORDER BY is replaced by this in-memory sort on the project-name comparator.
        Collections.sort(result, Path.PROJECT_NAME_COMPARATOR);
		return result;
	}
	/**
	 * Creates the File path object with result set provided
	 * @param rs result set to be populated
	 * @return Path object
	 * @throws SQLException
	 */
	private static Path populate(ResultSet rs) throws SQLException {
		Path path =  new Path();
		path.setPathId(rs.getLong(1));
		path.setParentId(rs.getLong(2));
		path.setFullPath(rs.getString(3));
		path.setCreated(rs.getTimestamp(4));
		path.setCreatedBy(rs.getString(5));
		path.setModified(rs.getTimestamp(6));
		path.setModifiedBy(rs.getString(7));
		path.setRemotePath(rs.getString(8));
		path.setCheckedOutBy(rs.getString(9));
		path.setState(rs.getString(10));
		return path;
	}

	/**
	 * Deletes all web IDE file locks held by the user
	 * @param userName
	 * @return
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static int releaseLockForFilesForDestination(String userName) throws ServiceLocatorException, SQLException {
		PreparedStatement stmt = null;
		Connection conn = null;
		int result = 0;
		try {
			conn = XMIIDataSource.getConnection();
			// Only locks flagged as web IDE locks are removed; other lock rows for the same user
			// stay.
			String statement = "DELETE FROM XMII_FILE_LOCK WHERE IS_WEBIDE = 1 AND USERNAME = ?" ;
			stmt = conn.prepareStatement(statement);
			stmt.setString(1, userName);
			result = stmt.executeUpdate();
		}catch(SQLException t){
			throw t;
		}finally{
			XMIIDataSource.close(conn, stmt);
		}
		return result;
	}
	
	/**
	 * Fetches the ids of the files in a folder 
	 * @param path Folder path
	 * @param userName
	 * @return List of file ids in the folder
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static List<Long> getLockedFilesInFolder(String path,String userName) throws ServiceLocatorException, SQLException {
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet resultSet = null;
		List<Long> fileIdList = new ArrayList<Long>();
		try {
			conn = XMIIDataSource.getConnection();
			// Returns every file id in the exact folder whether or not it is locked; userName does
			// not filter the query.
			String statement = "SELECT FILES.ID ID FROM XMII_PATHS PATHS,XMII_FILES FILES "+
							   "WHERE PATHS.ID = FILES.PATHID AND FULLPATH = ?" ;
			stmt = conn.prepareStatement(statement);
			stmt.setString(1, path);
			resultSet = stmt.executeQuery();
			while(resultSet.next()) {
				fileIdList.add(resultSet.getLong(1));
			} 
		}catch(SQLException t){
			throw t;
		}finally{
			XMIIDataSource.close(conn, stmt, resultSet);
		}
		return fileIdList;
	}
}
