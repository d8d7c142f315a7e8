/*
 * Reads and writes rows of the XMII_FILES table through JDBC connections taken from
 * XMIIDataSource, joining XMII_PATHS when a lookup goes by folder path text. Connections,
 * statements and result sets are released in finally blocks. Most name lookups first pass the name
 * through checkExtension, which turns it into a LIKE pattern ending in '.%' outside web and meta
 * folders. They then pass it through escapeSQLWildCards, so '_' and stray '%' match literally
 * under ESCAPE '\' while the extension wildcard stays active. Rows are mapped by fixed column
 * position in populateInfo, populate, populateNameAndContent and populateInfoPath, so each SELECT
 * list must keep its column order. Most writes run inside a JTAHandler transaction that is begun
 * first, committed after the last statement and rolled back on SQLException; where FILESIZE is
 * written, empty content is stored as NULL with size -1.
 */
package com.sap.xmii.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileContent;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Database Access Object (DAO) to perform XMII_FILES persistent functions.
 */
public class FileDAO {
	/**
	 * One static logger shared by every call; all members of the class are static, so no instance
	 * state exists beyond this field.
	 */
	private static Logger LOG = new Logger(FileDAO.class);
	/**
     * count: returns the  number of files stored in the database. The current count
     * of the XMII_FILES table is retuned.
     *
     * @return long a long value representing the number of files in the database
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public static final long count() throws SQLException {
		// The count stays -1 only if the query yields no row; COUNT normally returns exactly one
		// row, so a successful call gives zero or more. Connection failures arrive as
		// ServiceLocatorException and are rethrown as SQLException carrying the original message,
		// the pattern most methods here follow.
		long count = -1;
		Connection conn 	= null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn  = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT count(DISTINCT ID) FROM XMII_FILES");
			rs = stmt.executeQuery();
			if (rs.next()) {
				count = rs.getLong(1);
			}
		}
		catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ",e);
			throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
		} finally {
			// The three-argument close releases the result set, the statement and the connection
			// whatever the outcome, and it runs before the value is returned.
			XMIIDataSource.close(conn, stmt, rs);
		}
		return count;
	}

    /**
     * 
     * @param path the file path
     * @param name the name pattern of the file
     * @return true if a file exists
     * @throws SQLException
     */
    public final static boolean exists(String path, String name, boolean exactMatch) 
                throws SQLException 
    {
         // With exactMatch false the name first becomes an extension-wildcard pattern through
         // checkExtension; with exactMatch true it is used as written. Either way it is escaped
         // and compared with LIKE, so an exact 'a_b.trx' is bound as 'a\_b.trx' and the underscore
         // matches only itself. The folder is found by FULLPATH equality.
         boolean status = false;
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;
        
         if (!exactMatch) name = checkExtension(path, name);
         try {
            conn  = XMIIDataSource.getConnection();
            // escapeSQLWildCards must run after checkExtension, because it leaves every '%'
            // unescaped when the name contains '.%', which keeps the appended suffix working as a
            // wildcard.
            String escapedSQL = escapeSQLWildCards(name);
            // The Java literal '\\' becomes a single backslash in SQL, the same escape character
            // that escapeSQLWildCards writes in front of '_' and '%'.
            stmt = conn.prepareStatement("SELECT f.ID FROM XMII_FILES f, XMII_PATHS p WHERE p.FULLPATH =  ?  AND f.PATHID = p.ID AND f.NAME like ? ESCAPE '\\'");
            stmt.setString(1, path);
            stmt.setString(2, escapedSQL);
            rs = stmt.executeQuery();
            // Only existence matters, so the first call to next() decides the result; the ID
            // column is never read.
            status = rs.next();
        }
        catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ",e);
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return status;
    }
	
     /**
     * getFileID: returns the  unique file id in the database for a file name. 
     *
     * @param path the file path
     * @param name to get file id
     * @return long unique file id 
     * @exception java.sql.SQLException if an SQLException occurs
     */
     public static final long getFileID(Path path,  String name) throws SQLException {
            // Looks up by the folder's numeric id instead of joining XMII_PATHS. The Path argument
            // resolves to the PathBasic overload of checkExtension, which uses the path object's
            // web, meta and root flags. Returns -1 when nothing matches; with several matches only
            // the first row returned is used.
            long id   = -1;
            Connection conn = null;
            name = checkExtension(path, name);
            
            try {
            	conn = XMIIDataSource.getConnection();
                PreparedStatement pst = null;
                ResultSet rs = null;
                // The inner try closes the statement and result set itself, so the outer finally
                // only has to release the connection.
                try {
                    String escapedSQL = escapeSQLWildCards(name);
                    pst = conn.prepareStatement("SELECT ID FROM XMII_FILES WHERE PATHID = ? AND NAME LIKE ? ESCAPE '\\'");
                    pst.setLong(1, path.getPathId());
                    pst.setString(2, escapedSQL);
                    rs = pst.executeQuery();
                    if (rs.next()) {
                        id = rs.getLong(1);
                    }
                } finally {
                    XMIIDataSource.close(null, pst, rs);
                }
            }
            catch (ServiceLocatorException e) {
                throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
            } finally  {
            	XMIIDataSource.close(conn);
            }
                return id;
    }
     
     /**
      * Opens and closes a connection around the connection-taking overload. The name is compared
      * exactly, with no extension wildcard and no escaping, and -1 means the folder holds no file
      * of that name.
      */
     public static final long getID(long pathId, String name)  throws SQLException {
        long id = -1;
    	Connection conn = null;
    	try {
    		conn = XMIIDataSource.getConnection();
        	id = getID(conn, pathId, name);
    	} catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
        	XMIIDataSource.close(conn);
        }
    	return id;
     }
    
     /**
      * Gets the file id for the provided file name and path.
      * 
      * @param connection The database connection
      * @param pathId The path of the file's parent folder
      * @param name The file name
      * @return id The file id
      * @throws SQLException If an error occurred fetching the file id from the 
      * database.
      */
    public static final long getID(Connection conn, long pathId, String name)  throws SQLException {
        // Works on the caller's connection and never closes it; only the statement and result set
        // created here are released, so a caller inside a transaction can keep using the
        // connection.
        long id = -1;
        PreparedStatement pst = null;
        ResultSet rs = null;
        
        try {
            // Equality is used here, so '_' and '%' in the name have no special meaning and no
            // escaping is needed.
            pst = conn.prepareStatement("SELECT ID FROM XMII_FILES WHERE PATHID = ? AND NAME = ?");
            pst.setLong(1, pathId);
            pst.setString(2,name );  
            rs = pst.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
            }
        } finally {
        	XMIIDataSource.close(null, pst, rs);
        }
        return id;
    }    
     
	/**
     * select: returns a file row that matches a path and a name  
     *
     * @param filePath a file path
     * @param name the file name
     * @return DBFile a file object (api) with content
     * @exception java.sql.SQLException if an SQLException occurs
     */

	public final static DBFile select(PathBasic filePath,  String name) throws SQLException {
		// The path object is reduced to its full path text, so the String overload of
		// checkExtension runs here, not the PathBasic one. The object itself is handed to
		// populate, so the result reuses it instead of loading the folder again through PathsDAO.
		DBFile  dbFile = null;
		String path = filePath.getFullPath();
        
        Connection conn 	= null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
            
		name = checkExtension(path, name);

        // Logs the name after extension rewriting, which is the pattern the query actually
        // compares.
        LOG.debug("select: path " +  path);
        LOG.debug("select: name " +  name);
        try  {
        	conn  = XMIIDataSource.getConnection();
            String escapedSQLName = escapeSQLWildCards(name);
            stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                          "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " +
                                          "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID " +
                                          "FROM XMII_FILES f, XMII_PATHS p " +
                                          "WHERE p.FULLPATH =  ?  " +
                                          "AND f.PATHID = p.ID " +
                                          "AND f.NAME LIKE  ? ESCAPE '\\'");
			stmt.setString(1, path);
			stmt.setString(2, escapedSQLName);
			rs = stmt.executeQuery();
			// Only the first matching row is read; with a wildcard extension several names can
			// match the pattern, and which one comes first is up to the database.
			if (rs.next())  {
				dbFile = new DBFile();
				populate(rs, dbFile, filePath);
            }
       } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
       } finally {
            XMIIDataSource.close(conn, stmt, rs);
		}
       return dbFile;
	}


    /**
     * select: returns a file row that matches a path and a name  
     *
     * @param path a file path
     * @param name the file name
     * @return DBFile a file object (api) with content
     * @exception java.sql.SQLException if an SQLException occurs
     */

	public final static DBFile select(String path, String name) throws SQLException {
		// Same lookup as the PathBasic overload, but populate receives null, so each hit triggers
		// a PathsDAO.getPath call for its PATHID.
		DBFile  dbFile = null;
        
        Connection conn 	= null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
            
		name = checkExtension(path, name);

        LOG.debug("select: path " +  path);
        LOG.debug("select: name " +  name);
        try  {
        	conn  = XMIIDataSource.getConnection();
            String escapedSQLName = escapeSQLWildCards(name);
            stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                          "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " +
                                          "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID " +
                                          "FROM XMII_FILES f, XMII_PATHS p " + 
                                          "WHERE p.FULLPATH =  ?  " +
                                          "AND f.PATHID = p.ID " +
                                          "AND f.NAME LIKE  ? ESCAPE '\\'");
			stmt.setString(1, path);
			stmt.setString(2, escapedSQLName);
			rs = stmt.executeQuery();
			if (rs.next())  {
				dbFile = new DBFile();
				populate(rs, dbFile, null);
            }
       } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
       } finally {
            XMIIDataSource.close(conn, stmt, rs);
		}
       return dbFile;
	}
    
	/**
     * selectContent: returns the name and content of the file that matches a path and a name  
     *
     * @param path a file path
     * @param name the file name
     * @return DBFileContent the file name and content
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public final static DBFileContent selectContent(String path, String name) throws SQLException {
		// Reads only ID, NAME, PATHID and TEXT, the four columns populateNameAndContent maps by
		// position, and returns null when nothing matches.
		DBFileContent  dbFile = null;
        Connection conn   = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
            
		name = checkExtension(path, name);
			
		try  {
		   conn  = XMIIDataSource.getConnection();
           String escapedSQL = escapeSQLWildCards(name);
           stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.PATHID, f.TEXT " +
                                        " FROM XMII_FILES f, XMII_PATHS p WHERE  p.FULLPATH =  ?  AND f.PATHID = p.ID AND f.NAME LIKE  ? ESCAPE '\\'");
			stmt.setString(1, path);
			stmt.setString(2, escapedSQL);
			rs = stmt.executeQuery();
			if (rs.next())  {
				dbFile = new DBFileContent();
				// With a null path the folder is loaded through PathsDAO from column 3 of the row.
				populateNameAndContent(rs, dbFile, null);
			}
       } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
       }finally {
            XMIIDataSource.close(conn, stmt, rs);
		}
       return dbFile;
	}

	/**
     * @param path
     * @param name
     * @return the names of the matching files
     * @throws Exception
     */
	public final static String[] getMatches(String path, String name) throws Exception
	{
		// Returns every name in the folder that matches the rewritten pattern, possibly an empty
		// array. Unlike the single-row lookups it does not catch ServiceLocatorException, so a
		// connection failure propagates with its own type under the broad throws clause.
		List<String> list = new ArrayList<String>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String wildcard = checkExtension(path, name); 

		if (LOG.isDebugEnabled())
		{
			LOG.debug("getMatches [path=" + path +", name=" + wildcard);
		}

		try
		{
			con = XMIIDataSource.getConnection();
            String escapedSQL = escapeSQLWildCards(wildcard);
			stmt = con.prepareStatement("SELECT f.NAME FROM XMII_FILES f, XMII_PATHS p " +
										   "WHERE p.FULLPATH = ? " +
										   "AND f.PATHID = p.ID " +
										   "AND f.NAME LIKE ? ESCAPE '\\'");
			stmt.setString(1, path);
			stmt.setString(2, escapedSQL);
			rs = stmt.executeQuery();
       		while (rs.next()) 
			{
				list.add(rs.getString(1));
			}
		}
		finally
		{
        	XMIIDataSource.close(con, stmt, rs);
		}

		// Passing a zero-length array lets the list allocate a String[] of the right size.
		return list.toArray(new String[0]);
	}	

	
	/**
     * select: returns a file row that matches a unique file id  
     *
     * @param fileid id to the XMII_FILES table.
     * @return DBFile a file object (api) identified by fileid
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public final static DBFile select(long fileId) throws SQLException {
		// Fetches by primary key with the fourteen-column layout populate expects, TEXT at
		// position 9. Returns null for an unknown id.
		DBFile  dbFile = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
			
		try  {
			conn  = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
                                        " CREATED, CREATEDBY, TEXT, " +
                                        " REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
                                        " FROM XMII_FILES WHERE ID =  ?  ");
			stmt.setLong(1, fileId);
			rs = stmt.executeQuery();
			if (rs.next())  {
				dbFile = new DBFile();
				populate(rs, dbFile, null);
            }
       } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
       } finally {
            XMIIDataSource.close(conn, stmt, rs);
		}
       return dbFile;
	}

    /**
     * the meta data without the file content is returned
     * @param fileId
     * @return
     * @throws SQLException
     */
    public final static DBFileInfo selectFileInfo(long fileId) throws SQLException {
        // The query still selects TEXT, but populateInfo skips column 9, so the returned object
        // carries metadata only.
        DBFileInfo  dbFile = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
            
        try  {
            conn  = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
                                        " CREATED, CREATEDBY, TEXT, " +
                                        " REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
                                        " FROM XMII_FILES WHERE ID = ?  ");
            stmt.setLong(1, fileId);
            rs = stmt.executeQuery();
            if (rs.next())  {
                dbFile = new DBFileInfo();
                populateInfo(rs, dbFile, null);
            }
       } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
       } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
       return dbFile;
    }

    /**
     * Exact-name lookup within one folder, with no wildcard rewriting or escaping; returns null
     * when the folder has no such file.
     */
    public final static DBFileInfo selectFileInfo(long pathid, String name) throws SQLException  {
        DBFileInfo  dbFile = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
            
        try  {
            conn  = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
                                         " CREATED, CREATEDBY, TEXT, " +
                                         " REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
                                         " FROM XMII_FILES WHERE PATHID = ? AND NAME = ?");
            stmt.setLong(1, pathid);
            stmt.setString(2, name);
            rs = stmt.executeQuery();
            if (rs.next())  {
                dbFile = new DBFileInfo();
                populateInfo(rs, dbFile, null);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return dbFile;
    }

    
	/**
     * selectAll: returns a list of file objects, including their content, for a given path.
     *
     * @param path Path object
     * @param mask string pattern to choose the name of the file(s) 
     * @return ArrayList of DBFile objects sorted by file name.
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public static ArrayList<DBFile> selectAll(Path path, String mask) throws Exception {
		// The extension pattern is built before knowing whether it is needed. If getClassExtension
		// returns null for mask 'trx', the pattern is '%.trx'; if it returns a value, that value
		// follows '%.' instead. With an empty mask the pattern built here goes unused, because the
		// unfiltered branch below binds only the folder id.
		ArrayList<DBFile> result = new ArrayList<DBFile>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
        String targetExt = FileConstants.getClassExtension(mask);
        
        if (targetExt == null) {
            targetExt = "%." + mask;
        } else {
            targetExt = "%." + targetExt;
        }
			
           
		try {
			conn = XMIIDataSource.getConnection();
			long pathId  = path.getPathId();
			    
			// A mask selects the LIKE branch. The pattern is neither escaped nor given an ESCAPE
			// clause, so '_' and '%' inside it act as wildcards.
			if (!StringUtil.isNullOrEmpty(mask)) {
				stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
		                                             " CREATED, CREATEDBY, TEXT, " +
		                                             " REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
		                                             " FROM XMII_FILES WHERE PATHID =  ?  AND NAME LIKE  ? ");
				stmt.setLong(1, pathId);
				stmt.setString(2, targetExt);
		    
			} else {
				stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
			                                             " CREATED, CREATEDBY, TEXT, " +
			                                             " REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
			                                             " FROM XMII_FILES WHERE PATHID =  ? ");
				stmt.setLong(1, pathId);
			}
			rs = stmt.executeQuery();
			while (rs.next())  {
				DBFile file = new DBFile();
				// Every DBFile in the list receives the same caller-supplied Path object, so
				// populate makes no PathsDAO call.
				populate(rs, file, path);
				result.add(file);
			}
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
        // The query has no ORDER BY, so the list is sorted in Java with
        // DBFileInfo.FILE_NAME_COMPARATOR after the connection is closed.
        Collections.sort(result, DBFileInfo.FILE_NAME_COMPARATOR );
		return result;
	}

    /**
	 * selectNameAndContent: returns the id, name and content of the files for a given path.
	 *
	 * @param path Path object
	 * @param mask string pattern to choose the name of the file(s) 
	 * @return ArrayList of DBFileContent objects.
	 * @exception java.sql.SQLException if an SQLException occurs
	 */
	public static ArrayList<DBFileContent> selectNameAndContent(Path path, String mask) throws Exception {
		// Same mask handling as selectAll, but the database does the ordering (PATHID, then NAME)
		// and only four columns come back per file.
		ArrayList<DBFileContent> result = new ArrayList<DBFileContent>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
        String targetExt = FileConstants.getClassExtension(mask);
        
        if (targetExt == null) {
            targetExt = "%." + mask;
        } else {
            targetExt = "%." + targetExt;
        }
            
		try {
			conn = XMIIDataSource.getConnection();
			long pathId  = path.getPathId();
			    
			if (!StringUtil.isNullOrEmpty(mask)) {
				stmt = conn.prepareStatement("SELECT ID, NAME, PATHID, TEXT " +
                                             " FROM XMII_FILES WHERE  PATHID =  ?  AND NAME LIKE  ?  ORDER BY PATHID, NAME ");
				stmt.setLong(1, pathId);
				stmt.setString(2, targetExt);
			} else {
				stmt = conn.prepareStatement("SELECT ID, NAME, PATHID, TEXT " +   
		                                    " FROM XMII_FILES WHERE PATHID =  ?  ORDER BY PATHID, NAME");
				stmt.setLong(1, pathId);
			}
		    
			rs = stmt.executeQuery();
			while (rs.next())  {
				DBFileContent file = new DBFileContent();
				// Each DBFileContent shares the caller's Path, so no folder lookup happens per
				// row.
				populateNameAndContent(rs, file, path);
				result.add(file);
			}
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
	}

	/**
     * rename: renames a file and marks its folder as modified. 
     *
     * @param pathId id of the folder of the file
     * @param id unique id to the XMII_FILES table
     * @param targetFilename new name of the file
     * @param username name of the user making the change
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public static final void rename(long pathId, long id, String targetFilename, String username) throws SQLException {
 		// Runs two writes in one JTAHandler transaction: the row update and the parent folder's
 		// modified stamp. The transaction is begun before the connection is taken. On SQLException
 		// it is rolled back, and a new SQLException with the original message and stack trace is
 		// thrown.
 		Timestamp now    = new Timestamp(new java.util.Date().getTime());
		Connection conn 	= null;
        PreparedStatement stmt  = null;
        JTAHandler trans  = new JTAHandler();
		try {
			trans.begin();
			
			conn  = XMIIDataSource.getConnection();
			stmt  = conn.prepareStatement("UPDATE XMII_FILES SET NAME = ?, MODIFIED = ?, MODIFIEDBY = ? WHERE ID = ?");
			stmt.setString(1, targetFilename);
			// MODIFIED takes its time from the Date created at the start, while the folder stamp
			// below uses System.currentTimeMillis() read moments later, so the two values can
			// differ by a few milliseconds.
			stmt.setTimestamp(2, now);
			stmt.setString(3, username);
			stmt.setLong(4,id);
			stmt.executeUpdate();
			// setModified runs on this method's connection, inside the transaction begun above, so
			// it commits or rolls back together with the rename.
			PathsDAO.setModified(conn, pathId, System.currentTimeMillis());
			trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
		} catch( SQLException t ) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		}finally {
            // The two-argument close releases the statement and the connection; no result set
            // exists here.
            XMIIDataSource.close(conn, stmt);
		}
	}	

    /**
     * 
     * move: moves a file from an existing path to a distination path. 
     * @param sourceFile
     * @param targetPathId
     * @param username
     * @throws SQLException
     */
    public static final void move(DBFile sourceFile,  long targetPathId, String username) 
                throws SQLException 
    {
         // Repoints the row to the target folder and clears CHECKEDOUTBY, REMOTEPATH, VERSION,
         // STATUS and RESOURCEID, while keeping the name from sourceFile. It runs without a
         // JTAHandler transaction and writes no folder modified stamp.
         Timestamp now  = new Timestamp(new java.util.Date().getTime());
         Connection conn     = null;
         PreparedStatement stmt  = null;
        
         try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_FILES SET NAME = ?, PATHID =  ?, MODIFIED =  ?, MODIFIEDBY =  ?, CHECKEDOUTBY = ?, REMOTEPATH = ?, VERSION = ?, STATUS = ?, RESOURCEID = ? WHERE ID = ?");
            stmt.setString(1, sourceFile.getFileName());
            stmt.setLong(2,    targetPathId);
            stmt.setTimestamp(3, now);
            stmt.setString(4, username);
            // Binding null through setString stores SQL NULL in each of the five cleared columns.
            stmt.setString(5, null);
            stmt.setString(6, null);
            stmt.setString(7, null);
            stmt.setString(8, null);
            stmt.setString(9, null);
            stmt.setLong(10, sourceFile.getFileId());
            
            stmt.executeUpdate();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ",e);
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        }finally {
            XMIIDataSource.close(conn, stmt);
        }
    }
    
	/**
     * insert: inserts a file to a destination path  
     *
     * @param pathid id of the destination path
     * @param name name of the file to be inserted
     * @param content content of the file as byte[]
     * @param username name of the user
     * @return long id of the inserted file
     * @exception java.sql.SQLException if an SQLException occurs
     */

	public final static long insert(long pathId, String name, byte[] content, String username) throws SQLException {
		// Opens the transaction, inserts through the connection-taking overload and stamps the
		// folder as modified, all on one connection, so on SQLException both writes roll back.
		// Returns the id drawn from the file sequence.
		long fileId = -1;

        Connection conn  = null;
        JTAHandler trans = new JTAHandler();
        
		try {
			trans.begin();
			
			conn = XMIIDataSource.getConnection();
			// The connection-taking insert leaves this connection open, which lets setModified use
			// it next.
			fileId = insert(conn,  pathId,  name, content,  username);
			PathsDAO.setModified(conn, pathId, System.currentTimeMillis());
			trans.commit();
			
		} catch( SQLException t ) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
	    }finally {
            XMIIDataSource.close(conn);
    	}
		return fileId;
	}	

    public final static long insert(Connection conn, long pathId, String name, byte[] content, String username)
                throws SQLException 
    {
        // The id is drawn from SequenceDAO on the same connection before the INSERT, so it is
        // known without reading generated keys. CREATED and MODIFIED get the same timestamp, and
        // CREATEDBY and MODIFIEDBY the same user. The caller's connection stays open; only the
        // statement is closed.
        Timestamp now   = new Timestamp(new java.util.Date().getTime());
        long fileId     = SequenceDAO.next(conn, SequenceDAO.FILEID_SEQUENCE);

        // A zero-length array is stored as SQL NULL, never as an empty blob, and FILESIZE then
        // records -1; a 120-byte array stores 120.
        if (content != null && content.length < 1) {
            content = null;
        }

        PreparedStatement pstmt = null;
            
        try {
            String sql =  "INSERT INTO XMII_FILES (ID, PATHID, NAME, TEXT," +
                            "CREATED, CREATEDBY, FILESIZE, MODIFIED, MODIFIEDBY) " +
                            "VALUES (?, ?, ?, ?, ? ,?, ?, ?, ?)";
            pstmt = conn.prepareStatement(sql);
                
            pstmt.setLong(1, fileId);
            pstmt.setLong(2, pathId);
            pstmt.setString(3, name);
            pstmt.setBytes(4,  content);
            pstmt.setTimestamp(5, now);
            pstmt.setString(6, username);

            if (content == null) {
                pstmt.setLong(7, -1);
            } else {
                pstmt.setLong(7, content.length);
            }
            pstmt.setTimestamp(8, now);
            pstmt.setString(9, username); // for the field "modifiedBy"
           pstmt.executeUpdate();
        } finally {
            XMIIDataSource.close(null, pstmt);
        }
        return fileId;
    }

  /**
     * delete: deletes a file from a path by matching the file name.  
     *
     * @param pathId path id
     * @param name string pattern which matches the name of the file(s) to be deleted.
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public final static void delete(long pathId,  String name) throws SQLException  {
    	// The name is escaped here but not rewritten, so callers pass an exact name or an
    	// extension pattern, and every file in the folder matching it is removed. Dependent
    	// XMII_INDEXING and XMII_STATSFILE rows go first through a subquery on the same folder and
    	// pattern; the XMII_FILES rows go last so those subqueries can still find the ids. All
    	// three deletes and the folder stamp share one transaction.
    	Connection conn  = null;
    	PreparedStatement stmt  = null;
        JTAHandler trans  = new JTAHandler();
    	
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
            name = escapeSQLWildCards(name);
            // delete all dependent file rows from index table
            stmt = conn.prepareStatement("DELETE FROM XMII_INDEXING WHERE FILEID IN ( SELECT ID FROM XMII_FILES WHERE PATHID = ? AND Name LIKE ? ESCAPE '\\') ");
            stmt.setLong(1,		pathId);
            stmt.setString(2,		name);
            stmt.executeUpdate();
            // Each statement is closed before the variable is reused; only the last one is left
            // for the finally block.
            stmt.close();

            // delete all dependent file rows from statistics table
            stmt = conn.prepareStatement("DELETE FROM XMII_STATSFILE WHERE FILEID IN ( SELECT ID FROM XMII_FILES WHERE PATHID = ? AND Name LIKE ? ESCAPE '\\') ");
            stmt.setLong(1,		pathId);
            stmt.setString(2,		name);
            stmt.executeUpdate();
            stmt.close();

            // finally delete the file row from files table
			stmt = conn.prepareStatement("DELETE FROM XMII_FILES WHERE PATHID = ? AND Name LIKE ? ESCAPE '\\'");
			stmt.setLong(1,			pathId);
			stmt.setString(2,		 name);
			stmt.executeUpdate();
            stmt.close();
            
            // The folder stamp is written even when the pattern matched no file.
            PathsDAO.setModified(conn, pathId, System.currentTimeMillis());
            trans.commit();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ",e);
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } catch( SQLException t ) {
            trans.rollback();
            SQLException e = new SQLException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        } finally {
			XMIIDataSource.close(conn, stmt);
        }
    }


	/**
     * delete: deletes a file from a path that matches the specified name. In case the 
     * name is an extensionless, the matching will be done with a wildcard.
     *
     * @param path the folder path
     * @param name string pattern which matches the name of the file(s) to be deleted.
     * @exception java.sql.SQLException if an SQLException occurs
     */
    public final static void delete(Path path,  String name) throws SQLException {
        // Turns the name into this folder's extension pattern and delegates. A name with an xsd or
        // xml extension, or one in a web or meta folder other than the root, is kept as written.
        long pathId = path.getPathId();
        name = checkExtension(path, name);
        delete(pathId, name);
    }
    
	/**
     * delete: deletes a file from the database with the specified file key.  
     *
     * @param unique id  for a db file 
     * @exception java.sql.SQLException if an SQLException occurs
     */

	public final static void delete(long fileId) throws SQLException {
		// Removes one row by primary key, then its XMII_INDEXING and XMII_STATSFILE rows by
		// FILEID, committing all three together. The id is bound directly rather than found by
		// subquery, so the order of the deletes does not change which dependents go. No folder
		// modified stamp is written here.
		Connection conn 	= null;
		PreparedStatement stmt  = null;
        JTAHandler trans  = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_FILES WHERE ID = ?");
			stmt.setLong(1, fileId);
			stmt.executeUpdate();
			stmt.close();

            // delete all dependent file rows from index table
            stmt = conn.prepareStatement("DELETE FROM XMII_INDEXING WHERE FILEID = ? ");
            stmt.setLong(1,  fileId);
            stmt.executeUpdate();
            stmt.close();

            // delete all dependent file rows from statistics table
            stmt = conn.prepareStatement("DELETE FROM XMII_STATSFILE WHERE FILEID = ? ");
            stmt.setLong(1,  fileId);
            stmt.executeUpdate();
            stmt.close();
            
            // finally commit all deletes
			trans.commit();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ",e);
			throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
		} catch( SQLException t ) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}
	
	/**
	 *    Performs search within folder structure.
	 * @param sRootFolder - path of folder under which search needs to be performed
	 * @param fileName
	 * @param mask
	 * @return
	 * @throws Exception
	 */
    public static List<DBFileInfo> search(String sRootFolder, String fileName, String mask) throws Exception  {
        // A null fileName is rejected; otherwise every space is stripped before it becomes the
        // first LIKE pattern, so 'pump 01%' becomes 'pump01%'. The root folder gets a trailing
        // '%', a plain prefix test: 'Demo' matches 'Demo', 'Demo/Sub' and any other path starting
        // with those four characters. Neither input is escaped, so '_' and '%' in them act as
        // wildcards.
        if (fileName == null) throw new Exception("No filename defined for search.");
    	fileName = fileName.replaceAll(" ",""); 
        List<DBFileInfo> result = new ArrayList<DBFileInfo>();
        String targetExt = FileConstants.getClassExtension(mask);

        if (targetExt == null) {
            targetExt = "%." + mask;
        } else {
            targetExt = "%." + targetExt;
        }

        sRootFolder = sRootFolder +"%";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try  {
            conn  = XMIIDataSource.getConnection();
            // With a mask the name must satisfy both the caller's pattern and the extension
            // pattern; without one, only the caller's pattern applies.
            if (!StringUtil.isNullOrEmpty(mask)) {
                stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                             "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                             "p.ID, p.PARENTID, p.FULLPATH " +
                                             "FROM XMII_FILES f, XMII_PATHS p " +
                                             "WHERE f.NAME LIKE ? " +
                                             "AND f.PATHID = p.ID " +
                                             "AND f.NAME LIKE ? " +
                                             "AND p.FULLPATH LIKE ?");
                stmt.setString(1,  fileName);
                stmt.setString(2,  targetExt);
                stmt.setString(3,  sRootFolder);
            } else {
                stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                             "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                             "p.ID, p.PARENTID, p.FULLPATH " +
                                             "FROM XMII_FILES f, XMII_PATHS p " +
                                             " WHERE f.NAME LIKE ? " +
                                             "AND f.PATHID = p.ID " +
                                             "AND p.FULLPATH LIKE ?");
                stmt.setString(1,  fileName);
                stmt.setString(2,  sRootFolder);
            }
            rs = stmt.executeQuery();
            while (rs.next())  {
                DBFileInfo file = new DBFileInfo();
                // These queries return the file columns plus p.ID, p.PARENTID and p.FULLPATH in
                // positions 9 to 11, the layout populateInfoPath reads; no content is loaded.
                populateInfoPath(rs, file);
                result.add(file);
            }
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return result;
    }
    
    public static List<DBFileInfo> search(String fileName, String mask) throws Exception  
    {
         // Rebuilds the pattern by dropping the first character, trimming the text between it and
         // the last '%', and keeping the tail after that '%'. Example: '% pump %.trx' has its last
         // '%' at index 7, giving the middle 'pump' and the tail '.trx', so the final pattern is
         // '%pump%.trx'. Folders whose path starts with 'Predefined' are excluded.
         if (fileName == null) throw new Exception("No filename defined for search.");

         fileName = fileName.trim();
         
         int i = fileName.lastIndexOf("%");
         String tempFileName = fileName.substring(1,i);
         
         String tempFileExt = fileName.substring(i+1,fileName.length());
         
         tempFileName= tempFileName.trim();
         
         fileName = "%" + tempFileName + "%" + tempFileExt;
         
         List<DBFileInfo> result = new ArrayList<DBFileInfo>();
         String targetExt = FileConstants.getClassExtension(mask);

         if (targetExt == null) {
             targetExt = "%." + mask;
         } else {
             targetExt = "%." + targetExt;
         }

         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;

         try  {
             conn  = XMIIDataSource.getConnection();
             if (!StringUtil.isNullOrEmpty(mask)) {
                 stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                              "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                              "p.ID, p.PARENTID, p.FULLPATH " +
                                              "FROM XMII_FILES f, XMII_PATHS p " +
                                              "WHERE f.NAME LIKE ? " +
                                              "AND f.PATHID = p.ID " +
                                              "AND f.NAME LIKE ? " +
                                              "AND p.FULLPATH NOT LIKE 'Predefined%'");
                 stmt.setString(1,  fileName);
                 stmt.setString(2,  targetExt);
             }
             else
             {
                 stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                              "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                              "p.ID, p.PARENTID, p.FULLPATH " +
                                              "FROM XMII_FILES f, XMII_PATHS p " +
                                              " WHERE f.NAME LIKE ? " +
                                              "AND f.PATHID = p.ID " +
                                              "AND p.FULLPATH NOT LIKE 'Predefined%'");
                 stmt.setString(1,  fileName);
             }             
             
             rs = stmt.executeQuery();
             while (rs.next())  {
                 DBFileInfo file = new DBFileInfo();
                 populateInfoPath(rs, file);
                 result.add(file);
             }
         } finally {
             XMIIDataSource.close(conn, stmt, rs);
         }
         return result;
 
    }
    
    /**
     * Turns an extension into a LIKE suffix: 'kpib' and '.kpib' both become '%.kpib'. Each hit is
     * reported as its folder path, a slash, and the file name up to its first dot. So 'Oven.kpib'
     * in 'Plant/Line1' gives 'Plant/Line1/Oven', and 'a.b.kpib' gives just 'a'.
     */
    public static List<String> search(String extension) throws Exception  {
        
    	// prepend '%' and, where missing, '.'
    	if(!extension.startsWith(".")) {
    		extension = "%." + extension;
    	}
    	else {
    		extension = "%" + extension;
    	}

    	List<String> result = new ArrayList<String>();
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;

    	try  {
    		conn  = XMIIDataSource.getConnection();
    		stmt = conn.prepareStatement("SELECT p.FULLPATH, f.NAME " +
    			                                     "FROM XMII_FILES f, XMII_PATHS p " +
    			                                     "WHERE f.PATHID = p.ID " +
    			                                     "AND f.NAME LIKE ? ");
    		stmt.setString(1,  extension);
    		rs = stmt.executeQuery();
    		while (rs.next())  {
    			String kpiType = rs.getString(2);
    			result.add(rs.getString(1) + "/" + kpiType.substring(0, kpiType.indexOf(".")));
    		}
    	} finally {
    		XMIIDataSource.close(conn, stmt, rs);
    	}
    	return result;

    }

    /**
     * Matches names in one folder, chosen by id, against the caller's unescaped LIKE pattern. Each
     * matching row overwrites the previous one, so the name returned is the last row read, and
     * null means no match.
     */
    public static String searchSSCEDashboard(Path path, String fileSearchString) throws Exception  {
        String result = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try  {
            conn  = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT f.NAME " +
                                         "FROM XMII_FILES f, XMII_PATHS p " +
                                         "WHERE f.PATHID = p.ID " +
                                         "AND f.NAME LIKE ? " +
                                         "AND p.ID = ?");
            stmt.setString(1,  fileSearchString);
            stmt.setLong(2,    path.getPathId());
            rs = stmt.executeQuery();
            while (rs.next())  {
                result = rs.getString(1);
            }
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return result;
    }
    
    public static List<DBFile> getAllProjectProfileDocuments(String sRootFolder, 
                                                             String fileName) throws Exception  
    {
         // The file name is compared exactly, while sRootFolder is used as a LIKE pattern as
         // given, so any wildcard must come from the caller. Rows are ordered by folder path, and
         // column 15, p.FULLPATH, becomes a new Path for each file, so populate makes no PathsDAO
         // call.
         if (fileName == null) throw new Exception("No filename defined for search.");
         
         List<DBFile> result = new ArrayList<DBFile>();
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;

         try  {
             conn  = XMIIDataSource.getConnection();
             stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, f.MODIFIEDBY, " +
                                          "f.CREATED, f.CREATEDBY, f.TEXT, f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID, " +
                                          "p.FULLPATH "+
                                          "FROM XMII_FILES f, XMII_PATHS p " +
                                          "WHERE f.NAME = ? " +
                                          "AND f.PATHID = p.ID " +
                                          "AND p.FULLPATH LIKE ? " +
                                          "ORDER BY FULLPATH ASC");                                            
             stmt.setString(1,  fileName);
             stmt.setString(2,  sRootFolder);
 
             rs = stmt.executeQuery();
             while (rs.next())  {
                 DBFile file = new DBFile();
                 populate(rs, file, new Path(rs.getString(15)));
                 result.add(file);
             }
         } finally {
             XMIIDataSource.close(conn, stmt, rs);
         }
         return result;
    }
    
    /**
     * Get the files in the path given by path object.
     * @param path path object
     * @param mask file name mask
     * @return ArrayList of Files
     * @throws Exception
     */
	public static ArrayList<DBFileInfo> getFileListSQLJ(Path path, String mask) throws Exception {
		// A null path yields null rather than an empty list. Any exception while connecting or
		// querying is logged and swallowed, so the caller gets the rows read before the failure,
		// possibly none, sorted by file name.
		if (path == null) {
			return null;
		}
        
		ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
		String targetExt = FileConstants.getClassExtension(mask);
           
        if (targetExt == null) {
            targetExt = "%." + mask;
        } else {
            targetExt = "%." + targetExt;
        }
        
        long pathId  = path.getPathId();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            if (!StringUtil.isNullOrEmpty(mask)){
                stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, " +
                                             "MODIFIED, MODIFIEDBY, CREATED, CREATEDBY, TEXT, " +
                                             "REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
                                             "FROM XMII_FILES WHERE PATHID = ? AND NAME LIKE ?");
                stmt.setLong(1, pathId);
                stmt.setString(2, targetExt);	
            } else {
                stmt = conn.prepareStatement("SELECT ID, NAME, DESCRIPTION, PATHID, " +
                                             "MODIFIED, MODIFIEDBY, CREATED, CREATEDBY, TEXT, " +
                                             "REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
                                             "FROM XMII_FILES WHERE PATHID = ?");
                stmt.setLong(1, pathId);
            }
            rs = stmt.executeQuery();

            while (rs.next())  {
                DBFileInfo info = new DBFileInfo();
                populateInfo(rs, info, path);
                result.add(info);
            }
        } catch (Exception ex) {
            LOG.error("Unable to get file list", ex);
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        Collections.sort(result, DBFileInfo.FILE_NAME_COMPARATOR );
        return result;
    }
    
    /**
     * getChildCount : get count of files in the folder specified by pathid
     *
     * @param pathId
     * @return count the no of files
     *
     */
    public static int getChildCount(long pathId) throws SQLException {
        
        // Counts only the files directly in one folder, not in its subfolders. The -1 start value
        // remains only if the query returns no row.
        int count = -1;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT COUNT(DISTINCT ID) AS IDCOUNT FROM XMII_FILES WHERE PATHID = ?");
            stmt.setLong(1, pathId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ",e);
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
        	XMIIDataSource.close(conn, stmt, rs);
        }

        return count;
    }

    /**
     * 
     * @param path
     * @return array of all xmii files
     * @throws SQLException
     * @throws LHException
     */
    public static List<DBFile> getChildXmiiContent(PathBasic path) 
                throws LHException, SQLException
    {
        // Collects files from a folder and every folder below it whose full path does not contain
        // 'WEB' and whose name ends in one of the listed extensions. 'Proj/A' yields the pattern
        // 'Proj/A/%'; together with the equality test it matches 'Proj/A' and 'Proj/A/B/C' but not
        // 'Proj/AB'.
        if (path == null) throw new LHException("INVALID_PATH");

        String fullpath = path.getFullPath();
        String matchpath = fullpath;

        // The check avoids doubling the suffix when the full path already ends in '/%'.
        if (!matchpath.endsWith("/%")) matchpath += "/%"; 

        List<DBFile> result = new ArrayList<DBFile>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn  = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("select f.ID, f.NAME, f.DESCRIPTION, f.PATHID, " +
                                         "f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                         "f.TEXT, f.REMOTEPATH, " +
                                         "f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID from " +
                                         "xmii_files f, xmii_paths p where " +
                                         "p.id = f.pathid and " +
                                         "(p.FullPath =  ?  OR p.FullPath LIKE  ? ) AND " +
                                         "FullPath NOT LIKE '%WEB%' and " + 
            		                     "(name like '%.trx' OR name like '%.tqag' OR name like '%.tqxc' OR "+
			                             "name like '%.tqal' OR name like '%.tqol' OR " +
			                             "name like '%.tqsq' OR name like '%.tqta' OR "+
			                             "name like '%.tqxm' OR name like '%.tdgr' OR "+
			                             "name like '%.tdti' OR name like '%.tqte' OR "+
			                             "name like '%.tdch' OR name like '%.tdsp' OR " +
			                             "name like '%.tdbr' OR name like '%.tdcm')");
            stmt.setString(1, fullpath);
            stmt.setString(2, matchpath);
            
            rs = stmt.executeQuery();
            while (rs.next())  {
                DBFile file = new DBFile();
                populate(rs, file, path);
                result.add(file);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ",e);
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
        	XMIIDataSource.close(conn, stmt, rs);
        }

 

        return result;
    }
         
    /**
     * 
     * @param path
     * @return array of all mii job files: mdop, mdod, kpic, kpib, jobsconfig.xml
     * @throws SQLException
     * @throws LHException
     */
    
    public static List<DBFile> getChildMIIJobFiles(PathBasic path) 
    			throws LHException, SQLException
    {
        // Uses the same folder-plus-descendants patterns and WEB exclusion as getChildXmiiContent,
        // but keeps four job-related extensions plus files named 'jobsconfig.xml'. That last LIKE
        // has no wildcard, so it works as a name equality test.
        if (path == null) throw new LHException("INVALID_PATH");

        String fullpath = path.getFullPath();
        String matchpath = fullpath;

        if (!matchpath.endsWith("/%")) matchpath += "/%"; 

        List<DBFile> result = new ArrayList<DBFile>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn  = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("select f.ID, f.NAME, f.DESCRIPTION, f.PATHID, " +
                                         "f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                         "f.TEXT, f.REMOTEPATH, " +
                                         "f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID from " +
                                         "xmii_files f, xmii_paths p where " +
                                         "p.id = f.pathid and " +
                                         "(p.FullPath =  ?  OR p.FullPath LIKE  ? ) AND " +
                                         "FullPath NOT LIKE '%WEB%' and " + 
            		                     "(name like '%.mdop' OR name like '%.mdod' OR name like '%.kpic' OR "+
			                             "name like '%.kpib' OR name like 'jobsconfig.xml')");
            stmt.setString(1, fullpath);
            stmt.setString(2, matchpath);
            
            rs = stmt.executeQuery();
            while (rs.next())  {
                DBFile file = new DBFile();
                populate(rs, file, path);
                result.add(file);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ",e);
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
        	XMIIDataSource.close(conn, stmt, rs);
        }

 

        return result;
    }

    /**
     * 
     * @param path
     * @return list of all the files in the path specified
     * @throws SQLException
     */
    public static List<DBFile> getEntireFileList(Path path) throws SQLException
    {
        // Returns every file in the folder and in its descendant folders, with content, using the
        // same '/%' rule as getChildXmiiContent but with no extension or WEB filter. Passing null
        // to populate makes each row load its own folder through PathsDAO, so files in subfolders
        // carry their own path.
        if (path == null)
            throw new LHException("INVALID_PATH");
        
        String fullpath = path.getFullPath();
        String matchpath = fullpath;

        if (!matchpath.endsWith("/%"))
            matchpath += "/%"; 

        List<DBFile> result = new ArrayList<DBFile>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement(
                    "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, "
                    + "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, "
                    + "f.TEXT, f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID "
                    + "FROM XMII_FILES f, XMII_PATHS p " + "WHERE p.ID = f.PATHID "
                    + "AND (p.FULLPATH =  ?  OR p.FULLPATH LIKE  ?)");

            stmt.setString(1, fullpath);
            stmt.setString(2, matchpath);

            rs = stmt.executeQuery();
            while (rs.next())
            {
                DBFile file = new DBFile();
                populate(rs, file, null);
                result.add(file);
            }
        }
        catch (ServiceLocatorException e)
        {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return result;
    }

    /**
     *  Populates DBFileInfo object with fileDetails plus its path.
     * @param rs
     * @param info
     * @throws SQLException
     */
    private static void populateInfoPath(ResultSet rs, DBFileInfo info) throws SQLException {
        // Expects the search layout: file columns 1 to 8, then the folder's ID, PARENTID and
        // FULLPATH in positions 9 to 11. Column 4, f.PATHID, is not read, because the folder id
        // comes from column 9. The Path is built from those three values, so no database call is
        // made per row.
        info.setFileId(rs.getLong(1));
        info.setFileName(rs.getString(2));
        info.setDescription(rs.getString(3));
        info.setModified(rs.getTimestamp(5));
        info.setModifiedBy(rs.getString(6));
        info.setCreated(rs.getTimestamp(7));
        info.setCreatedBy(rs.getString(8));
        // The file type is derived from the name set above, so this call must follow setFileName.
        info.setFileType(FileConstants.getClass(info.getFileName()));
        Path path = new Path();
        path.setPathId(rs.getLong(9));
        path.setParentId(rs.getLong(10));
        path.setFullPath(rs.getString(11));
        info.setPath(path);
    }
    
    /**
     * Populates fileInfo with given resultSet
     * @param rs
     * @param info
     * @param path
     * @throws SQLException
     */
    private static void populateInfo(ResultSet rs, DBFileInfo info, PathBasic path) throws SQLException {
        // Maps the fourteen-column layout shared by most queries. TEXT at position 9 is not read
        // here; populate reads it. When no path is supplied, PathsDAO.getPath is called with the
        // row's PATHID, one extra lookup per row.
        info.setFileId(rs.getLong(1));
        info.setFileName(rs.getString(2));
        info.setDescription(rs.getString(3));
        info.setPath(path != null ? path : PathsDAO.getPath(rs.getLong(4)));
        info.setModified(rs.getTimestamp(5));
        info.setModifiedBy(rs.getString(6));
        info.setCreated(rs.getTimestamp(7));
        info.setCreatedBy(rs.getString(8));
        info.setFileType(FileConstants.getClass(info.getFileName()));
        // Columns 10 to 14 (REMOTEPATH, CHECKEDOUTBY, VERSION, STATUS, RESOURCEID) must be in the
        // SELECT. Queries that return twelve file columns plus FULLPATH at 13 therefore build
        // their DBFileInfo by hand instead of calling this method.
        info.setRemotePath(rs.getString(10));
        info.setCheckedoutBy(rs.getString(11));
        info.setVersion(rs.getString(12));
        info.setState(rs.getString(13));
        info.setResourceID(rs.getString(14));
    }
	
    /**
     * Populates DBFile with given resultSet
     * @param rs
     * @param dbFile
     * @param path
     * @throws SQLException
     */
    private static void populate(ResultSet rs, DBFile dbFile, PathBasic path) throws SQLException {
        // Fills the metadata first and the content second. A NULL TEXT column, which is how empty
        // files are stored, becomes a zero-length array, so callers never receive null bytes.
        populateInfo(rs, dbFile, path);
        byte[] content = rs.getBytes(9);
        if (content == null) {
            content = new byte[0];
        }
        dbFile.setBytes(content);
    }

    /**
     * Populates DBFileContent with given resultSet fields
     * @param rs
     * @param info
     * @param path
     * @throws SQLException
     */
    private static void populateNameAndContent(ResultSet rs, DBFileContent info, Path path)
    			throws SQLException 
    {
        // Reads the four-column content layout: ID, NAME, PATHID, TEXT. As in populate, NULL
        // content becomes an empty array, and a null path makes PathsDAO load the folder from
        // column 3.
        info.setFileId(rs.getLong(1));
        info.setFileName(rs.getString(2));
        info.setPath(path != null ? path : PathsDAO.getPath(rs.getLong(3)));
        byte[] content = rs.getBytes(4);
        if (content == null) {
            content = new byte[0];
        }
        info.setBytes(content);
    }
    
    /**
     * Returns the fileName with a wildcard extension, unless the path is a web or meta
     * path or the name has an xsd or xml extension
     * @param path
     * @param name
     * @return
     */
    private static String checkExtension(PathBasic path, String name) 
    {
    	// Keeps the name unchanged inside a web or meta folder other than the root, or when its
    	// extension is xsd or xml in any letter case. Otherwise the name is replaced by
    	// FileConstants.getFileName(name) with '.%' appended, a LIKE pattern whose suffix accepts
    	// any text after a dot. The result is meant for LIKE and still needs escapeSQLWildCards.
    	boolean isWebPath  = path.isWebPath()  && !path.isRoot();
        boolean isMetaPath = path.isMetaPath() && !path.isRoot();
        String  ext        = FileConstants.getExtension(name);
        
        if (isWebPath || isMetaPath 								|| 
        	(ext != null && (ext.equalsIgnoreCase("xsd") 			|| 
        					 ext.equalsIgnoreCase("xml")))) 
        {
        	;
        }
        else {
        	name = FileConstants.getFileName(name);
        	name += ".%";
        }
        return name;
    }
    
    
    private static String checkExtension(String path, String name) 
    {
        // Same rule as the PathBasic overload, with the flags computed from the path text. The
        // text is split on '/' for the web and meta tests, and a path whose first character is '/'
        // counts as neither. A path with no '/' gives indexOf -1, which also passes the
        // not-at-start test.
        boolean isWebPath  = Path.isWebPath(path.split("/"))  && path.indexOf("/") != 0;
        boolean isMetaPath = Path.isMetaPath(path.split("/")) && path.indexOf("/") != 0;
        String  ext        = FileConstants.getExtension(name);
        
        if (isWebPath || isMetaPath 								|| 
        	(ext != null && (ext.equalsIgnoreCase("xsd") 			|| 
        					 ext.equalsIgnoreCase("xml")))) 
        {
        	;
        }
        else {
        	name = FileConstants.getFileName(name);
        	name += ".%";
        }
        return name;
    }
    
		
	/**
     * Select the file given by path and name.
     * 
     * @param path
     * @param name
     * @return DBFile the file object contanins all properties of the file and the metadata using
     * @throws SQLException
     */
    public static final DBFile selectFile(String path, String name) 
    		throws SQLException, ServiceLocatorException
    {
        // Escapes the name but does not rewrite its extension, so 'Report.trx' matches only that
        // name, while a caller-supplied '.%' suffix still works as a wildcard. SQLException is
        // logged and rethrown unchanged, and ServiceLocatorException propagates as declared.
        Connection  conn = null;
        PreparedStatement stmt = null;
        DBFile dbFile = null;
        try {
            conn = XMIIDataSource.getConnection();
            String escapedSQL = escapeSQLWildCards(name);
            stmt = conn.prepareStatement("SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, " +
                    						"f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                    						"f.TEXT, f.REMOTEPATH, " +
                    						"f.CHECKEDOUTBY, f.VERSION, f.STATUS, f.RESOURCEID " +
                    						"FROM XMII_FILES f, XMII_PATHS p " +
                    						"WHERE p.FULLPATH = ? " +
                    						"AND f.PATHID = p.ID " +
                                         	"AND f.NAME LIKE ? ESCAPE '\\'");
            stmt.setString(1, path);
            stmt.setString(2, escapedSQL);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                dbFile = new DBFile();
                populate(rs, dbFile, null);
            }
            rs.close();
        } catch (SQLException e) {
            LOG.fatal("Exception during selecting file", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        
        return dbFile;
    }
    
    /**
     * getFileIDS(): returns the unique ids of all files in the database.
     *
     * @return List unique file ids
     * @exception java.sql.SQLException if an SQLException occurs
     */
    public static final List<Long> getFileIDS() throws SQLException {
        // Loads every file id with a plain Statement, since the query has no parameters; an empty
        // table gives an empty list. Each value is boxed into a Long.
        Connection conn = null;
    	Statement stmt  = null;
    	ResultSet rs    = null;
    	List<Long> ids  = new ArrayList<Long>();
    	
    	try {
    		conn = XMIIDataSource.getConnection();
    		stmt = conn.createStatement();
    		rs   = stmt.executeQuery("SELECT ID FROM XMII_FILES");
    		while (rs.next()) {
    			ids.add(new Long(rs.getLong(1)));
    		}
    		rs.close();
        }
        catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        }
        finally {
        	XMIIDataSource.close(conn, stmt, rs);
        }
    	
    	return ids;
    }
    
    public static ArrayList<DBFileInfo> getFileList(Path path, String mask) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
        
        try {
			// A null path returns null from inside the try, and the finally block then runs with
			// nothing to close. Names ending in '.trxd' are always excluded through the NOT LIKE
			// parameter.
			if (path == null) return null;
			
			conn = XMIIDataSource.getConnection();
			long pathId  = path.getPathId();
			String hidden = "%.trxd";
			boolean applyFilter = false;
			
			// if mask is a comma separated list of extensions
			if(mask != null && mask.contains(",")) {
				// A comma in the mask switches to filtering in Java. The query returns every
				// non-hidden file in the folder, and applyFilter marks that each row's extension
				// must be checked against the list.
				String statement = "SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
	                                " CREATED, CREATEDBY, TEXT, " +
	                                " REMOTEPATH, CHECKEDOUTBY, VERSION , STATUS, RESOURCEID " +
	                                " FROM XMII_FILES WHERE PATHID = ? AND NAME NOT LIKE ? ";
                 stmt = conn.prepareStatement(statement);
                 stmt.setLong(1, pathId);
                 stmt.setString(2, hidden);
                 applyFilter = true;
		    }
			else {
				// Without a comma, the same single-extension pattern as selectAll is built; an
				// empty mask leaves it unused.
				String targetExt = FileConstants.getClassExtension(mask);
				if (targetExt == null) {
					targetExt = "%." + mask;
				} else {
					targetExt = "%." + targetExt;
				}
				if (!StringUtil.isNullOrEmpty(mask)) {
					String statement = "SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
			                                " CREATED, CREATEDBY, TEXT, " +
			                                " REMOTEPATH, CHECKEDOUTBY, VERSION , STATUS, RESOURCEID " +
			                                " FROM XMII_FILES WHERE PATHID = ? AND NAME LIKE ? AND NAME NOT LIKE ? ";
                    stmt = conn.prepareStatement(statement);
		            stmt.setLong(1, pathId);
		            stmt.setString(2, targetExt);
		            stmt.setString(3, hidden);
		    
	            } else {
		            String statement = "SELECT ID, NAME, DESCRIPTION, PATHID, MODIFIED, MODIFIEDBY, " +
		                                 " CREATED, CREATEDBY, TEXT, " +
		                                 " REMOTEPATH, CHECKEDOUTBY, VERSION , STATUS, RESOURCEID " +
		                                 " FROM XMII_FILES WHERE PATHID = ? AND NAME NOT LIKE ? ";
		            stmt = conn.prepareStatement(statement);
		            stmt.setLong(1, pathId);
		    	    stmt.setString(2, hidden);
	            }
			}
            ResultSet rs = stmt.executeQuery();
            // Without a comma-separated mask every row from the query is kept.
            if (!applyFilter) {
                while (rs.next())  {
                    DBFileInfo info = new DBFileInfo();
                    populateInfo(rs, info, path);
                    result.add(info);
                }
            }
            else {
            	// The mask is upper-cased with a fixed locale so case folding does not depend on
            	// the server default. Example: mask 'trx,xml' becomes 'TRX,XML'; a row 'Flow.trx'
            	// has extension 'trx', upper-cased 'TRX', which the mask contains, so it is kept,
            	// while 'Notes.txt' is dropped. Names without an extension are skipped.
            	mask = mask.toUpperCase(Locale.ENGLISH);
            	// add files matching extensions defined in CSV mask
            	while (rs.next())  {
            		String fileNameExtension = FileConstants.getExtension(rs.getString(2));
            		if(!StringUtil.isNullOrEmpty(fileNameExtension) && 
            				mask.contains(fileNameExtension.toUpperCase(Locale.ENGLISH))) {
            			DBFileInfo info = new DBFileInfo();
                        populateInfo(rs, info, path);
                        result.add(info);
            		}
                }
            }
        } catch (ServiceLocatorException sqle) {
            LOG.error("Exception occured while fetching list of files" , sqle);
            throw new SQLException("Unable to connect to datasource, " +  sqle.getMessage() );
        } finally {
        	// The result set is not passed here; under JDBC, closing its statement also closes it.
        	XMIIDataSource.close(conn, stmt);
        }
        Collections.sort(result, DBFileInfo.FILE_NAME_COMPARATOR );
        
        return result;
    }
    
	/**
	 * updates a file from the database with the specified path id and file name.  
	 *
     * @param pathId unique id for a db path
     * @param fileName simple file name
	 * @param content the file content
	 * @param username name of the user making the change
	 * @param info the meta data info of the file
     * @return boolean returning the state of the operation
	 * @exception java.sql.SQLException if an SQLException occurs
	 */
	public static final boolean update(long pathId, String fileName, byte[] content, String username, ContentResourceInfo info) 
				throws SQLException, ServiceLocatorException {
		// Updates the row found by exact NAME and PATHID inside a transaction and returns true
		// once it commits; failures surface as exceptions, not as false. If no row matches,
		// nothing changes and the result is still true.
		Connection conn 	= null;
		PreparedStatement stmt  = null;
		boolean result = false;
		
		JTAHandler trans  = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			String modifiedBy = username;
            Timestamp modified = new Timestamp(new java.util.Date().getTime());
            
			if (content != null && content.length < 1) {
				content = null;
			}
			
			// A supplied info object is changed in place: a missing modified time and modifier are
			// filled in, and those values, not the local ones, are written.
			if (info != null) {
				if (info.getModified() == null) {
					info.setModified(new Timestamp(new java.util.Date().getTime()));
				}
				if (info.getModifiedBy() == null) {
					info.setModifiedBy(username);
				}
			}
			
			StringBuffer statement = new StringBuffer();
			statement.append("UPDATE XMII_FILES SET TEXT = ?, MODIFIED = ?, MODIFIEDBY = ? ");
			
			
			// Each optional column is added only when its value is non-empty, and the binding
			// block below repeats the same tests in the same order. The two blocks must stay in
			// step, or values land on the wrong placeholders.
			if (info != null) {
				if (!StringUtil.isNullOrEmpty(info.getVersion())) {
					statement.append(", VERSION = ? ");
				}
				
				if (!StringUtil.isNullOrEmpty(info.getLockedBy())) {
					statement.append(", CHECKEDOUTBY = ? ");
				}
				
				if (!StringUtil.isNullOrEmpty(info.getRemotePath())) {
					statement.append(", REMOTEPATH = ? ");
				}
				if (!StringUtil.isNullOrEmpty(info.getState())) {
					statement.append(", STATUS = ? ");
				}
				if (!StringUtil.isNullOrEmpty(info.getResourceID())) {
				    statement.append(", RESOURCEID = ? ");
				}
			}
			// FILESIZE, NAME and PATHID always come last, so their placeholder numbers depend on
			// how many optional columns were added.
			statement.append(" , FILESIZE = ?" );
		    statement.append(" WHERE NAME = ?" ); 
		    statement.append(" AND PATHID = ?");
		    
		    stmt = conn.prepareStatement(statement.toString());
		    
			stmt.setBytes(1, content);
                
            if (info != null) {
				stmt.setTimestamp(2, info.getModified());
				stmt.setString(3, info.getModifiedBy());
			} else {
				stmt.setTimestamp(2, modified);
				stmt.setString(3, modifiedBy);
			}
            
            // Placeholders 1 to 3 are fixed, so optional values start at 4. Example: with VERSION
            // and STATUS set, they take 4 and 5, FILESIZE 6, NAME 7 and PATHID 8; with no info
            // object, FILESIZE takes 4.
            int parameterIndex = 4;
            if (info != null) {
            	if (!StringUtil.isNullOrEmpty(info.getVersion())) {
            		stmt.setString(parameterIndex++, info.getVersion());
            	}
            	if (!StringUtil.isNullOrEmpty(info.getLockedBy())) {
            		stmt.setString(parameterIndex++, info.getLockedBy());
            	}
            	if (!StringUtil.isNullOrEmpty(info.getRemotePath())) {
            		stmt.setString(parameterIndex++, info.getRemotePath());
            	}
	            if (!StringUtil.isNullOrEmpty(info.getState())) {
					stmt.setString(parameterIndex++, info.getState());
				}
				if (!StringUtil.isNullOrEmpty(info.getResourceID())) {
				    stmt.setString(parameterIndex++, info.getResourceID());
				}
            }
			
			
            // FILESIZE mirrors the stored content: -1 for NULL, otherwise the byte count.
            if (content == null) {
                stmt.setLong(parameterIndex++, -1);
            } else {
                stmt.setLong(parameterIndex++, content.length);
            }
			
            stmt.setString(parameterIndex++, fileName);
			stmt.setLong(parameterIndex++, pathId);
			
			stmt.executeUpdate();
			trans.commit();
			            
		} catch (SQLException e) {
			trans.rollback();
			LOG.fatal("Couldn't update the changes", e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, stmt);
		}
		
		result = true;	
		return result;
	}	
    
	 /**
     * Insert the file into the db
     * 
     * @param fileInfo
     * @return true if successfull
     * @throws SQLException
     */
    public static final boolean insertFile(DBFile fileInfo) throws SQLException , ServiceLocatorException
    {
        // Inserts a row under the caller's own id, unlike insert, which draws one from the
        // sequence. An empty description becomes NULL, and empty content becomes NULL with
        // FILESIZE -1. MODIFIED and MODIFIEDBY are copied from the creation values. Returns true
        // after commit; no folder modified stamp is written.
        String statement 			= null;
        PreparedStatement stmt 		= null;
        Connection conn 	= null;
        JTAHandler trans  = new JTAHandler();
        boolean flag = false;
        	try {
        		trans.begin();
            conn = XMIIDataSource.getConnection();
            long id 					= fileInfo.getFileId();
            long pathId 				= fileInfo.getPath().getPathId();
            String name 				= fileInfo.getFileName();
            String description 			= (StringUtil.isNullOrEmpty(fileInfo.getDescription())) ? null : fileInfo.getDescription();
            byte[] fileContent 			= fileInfo.getBytes();
            if (fileContent != null && fileContent.length < 1) {
                fileContent = null;
            }
            String remotePath  			= fileInfo.getRemotePath();
            Timestamp created 			= fileInfo.getCreated();
            String createdBy 			= fileInfo.getCreatedBy();
            String version 				= fileInfo.getVersion();
            String checkedOutBy 		= fileInfo.getCheckedoutBy();
            String state 				= fileInfo.getState();
            String resourceID 			= fileInfo.getResourceID();
            
            statement = "INSERT INTO XMII_FILES (ID, NAME, DESCRIPTION, PATHID, CREATED, CREATEDBY, TEXT, " +
            	        "REMOTEPATH, VERSION, CHECKEDOUTBY, STATUS, RESOURCEID, FILESIZE, MODIFIED, MODIFIEDBY) VALUES (?," +
            	        "?,?,?,?,?,?,?,?,?,?,?,?,?,?) "; 
            
            stmt = conn.prepareStatement(statement);
            
            stmt.setLong(1, id);
            stmt.setString(2, name);
            stmt.setString(3, description);
            stmt.setLong(4, pathId);
            stmt.setTimestamp(5, created);
            stmt.setString(6, createdBy);
            stmt.setBytes(7, fileContent);
            stmt.setString(8, remotePath);
            stmt.setString(9, version);
            stmt.setString(10,checkedOutBy);
            stmt.setString(11, state);
            // An empty RESOURCEID string is stored as NULL, the same as a null one.
            if(!StringUtil.isNullOrEmpty(resourceID)){
                stmt.setString(12, resourceID);  
            }else{
            	stmt.setString(12,null);
            }
            
            if (fileContent == null) {
                stmt.setLong(13, -1);
            } else {
                stmt.setLong(13, fileContent.length);
            }
            stmt.setTimestamp(14, created);
            stmt.setString(15, createdBy); // for the field updatedby
            stmt.executeUpdate();
            trans.commit();
            flag = true;
        } catch( SQLException t ) {
            trans.rollback();
            SQLException e = new SQLException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return flag;
    }
    
    /**
     * Update the file given by the fileid
     * 
     * @param fileId
     * @param content
     * @param username
     * @param info
     * @throws SQLException
     */
    public static final void update(long fileId, byte[] content, String username, ContentResourceInfo info)
    	throws SQLException, ServiceLocatorException
    {
    	// Delegates with no connection, so the full overload opens and later closes its own.
    	update(null, fileId, content, username, info);
    }
    
    /**
     * Update the file given by the fileid
     * 
     * @param conn
     * @param fileId
     * @param content
     * @param username
     * @param info
     * @throws SQLException
     */
    public static final void update(Connection conn, long fileId, byte[] content, String username, ContentResourceInfo info)
    	throws SQLException, ServiceLocatorException
    {
		// Updates a row by id. A null or closed connection is replaced with a fresh one, and only
		// that self-opened connection is closed in finally; a caller's live connection stays open,
		// as saveWithLocking needs. Optional columns and in-place info defaults follow the
		// path-and-name update, but this statement has no FILESIZE column.
		PreparedStatement stmt  = null;
		String modifiedBy = username;
        Timestamp modified = new Timestamp(new java.util.Date().getTime());
        
        boolean createdConnection = false;
        
        JTAHandler trans  = new JTAHandler();
        try {
        	trans.begin();

        	if (conn == null || conn.isClosed()) {
        		conn = XMIIDataSource.getConnection();
        		createdConnection = true;
        	}
		
			if (content != null && content.length < 1) {
				content = null;
			}
			
			if (info != null) {
				if (info.getModified() == null) {
					info.setModified(new Timestamp(new java.util.Date().getTime()));
				}
				if (info.getModifiedBy() == null) {
					info.setModifiedBy(username);
				}
			}
			
			StringBuffer statement = new StringBuffer();
			statement.append("UPDATE XMII_FILES SET TEXT = ?, MODIFIED = ?, MODIFIEDBY = ? ");
			
			
			if (info != null) {
				if (!StringUtil.isNullOrEmpty(info.getVersion())) {
					statement.append(", VERSION = ? ");
				}
				
				if (!StringUtil.isNullOrEmpty(info.getLockedBy())) {
					statement.append(", CHECKEDOUTBY = ? ");
				}
				
				if (!StringUtil.isNullOrEmpty(info.getRemotePath())) {
					statement.append(", REMOTEPATH = ? ");
				}
				if (!StringUtil.isNullOrEmpty(info.getState())) {
					statement.append(", STATUS = ? ");
				}
				if (!StringUtil.isNullOrEmpty(info.getResourceID())) {
				    statement.append(", RESOURCEID = ? ");
				}
			}
		    statement.append(" WHERE ID = ? " ); 	
		    
		    stmt = conn.prepareStatement(statement.toString());
		    
			stmt.setBytes(1, content);
                
            if (info != null) {
				stmt.setTimestamp(2, info.getModified());
				stmt.setString(3, info.getModifiedBy());
			} else {
				stmt.setTimestamp(2, modified);
				stmt.setString(3, modifiedBy);
			}
            
            // Example: with LockedBy and ResourceID set, CHECKEDOUTBY binds at 4, RESOURCEID at 5
            // and the id at 6.
            int parameterIndex = 4;
            if (info != null) {
            	if (!StringUtil.isNullOrEmpty(info.getVersion())) {
            		stmt.setString(parameterIndex++, info.getVersion());
            	}
            	if (!StringUtil.isNullOrEmpty(info.getLockedBy())) {
            		stmt.setString(parameterIndex++, info.getLockedBy());
            	}
            	if (!StringUtil.isNullOrEmpty(info.getRemotePath())) {
            		stmt.setString(parameterIndex++, info.getRemotePath());
            	}
	            if (!StringUtil.isNullOrEmpty(info.getState())) {
					stmt.setString(parameterIndex++, info.getState());
				}
				if (!StringUtil.isNullOrEmpty(info.getResourceID())) {
				    stmt.setString(parameterIndex++, info.getResourceID());
				}
            }
            
			stmt.setLong(parameterIndex++, fileId);
			
            stmt.executeUpdate();
            trans.commit();
		} catch (SQLException e) {
			trans.rollback();
			LOG.fatal("Couldn't rollback changes", e);
			throw e;
		}finally {
			if (createdConnection) {
				XMIIDataSource.close(conn, stmt);
			} else {
				XMIIDataSource.close(null, stmt);
			}
		}
    }
    
    /**
     * REMOTEPATH is compared with LIKE, using the argument as given. Rows whose name contains
     * 'trxd' are skipped; each remaining row overwrites the previous one, so the last one read is
     * returned, or null if none qualify.
     */
    public static final DBFile selectFileByRemotePath(String remotePath) 
                throws SQLException, ServiceLocatorException
    {
        Connection  conn = null;
        PreparedStatement stmt = null;

        
        List<DBFile> list = new ArrayList<DBFile>(); 
        DBFile dbFile    = null;
        		
        try {
        	conn = XMIIDataSource.getConnection();
            String statement = "SELECT ID, NAME, DESCRIPTION, PATHID, " +
                                        "MODIFIED, MODIFIEDBY, CREATED, CREATEDBY, " +
                                        "TEXT, REMOTEPATH, " +
                                        "CHECKEDOUTBY, VERSION, STATUS, RESOURCEID " +
                                        "FROM XMII_FILES WHERE REMOTEPATH LIKE ?";
            stmt = conn.prepareStatement(statement);
            stmt.setString(1, remotePath);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
            	if(!rs.getString(2).contains("trxd")) {
            		dbFile = new DBFile();
                    populate(rs, dbFile, null);
            	}                
            }
            

        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        
        return dbFile;
    }
    
    
    /**
     * Collects the ids of files in the given folder or any folder below it, meaning FULLPATH equal
     * to path or starting with path plus '/', that pass the CHECKEDOUTBY condition in the query.
     */
    public static final List<Long> selectCheckedOutFiles(String path) 
                throws SQLException, ServiceLocatorException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        
        List<Long> fileIDs = new ArrayList<Long>();
    
        try {
            conn  = XMIIDataSource.getConnection();
            String statement = "SELECT fi.ID FROM XMII_FILES fi, XMII_PATHS pa " +
            					"WHERE fi.pathid = pa.id AND " +
            					"(pa.FULLPATH = ? OR pa.FULLPATH LIKE ? ) AND " +
            					"(fi.CHECKEDOUTBY NOT LIKE ? OR fi.CHECKEDOUTBY IS NOT NULL)";
            stmt = conn.prepareStatement(statement);
            stmt.setString(1, path);
            stmt.setString(2, path + "/%");
            stmt.setString(3, "''");
            
            ResultSet rs = stmt.executeQuery();
			
			while (rs.next())  {
				fileIDs.add(rs.getLong(1));
            }
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
       
       return fileIDs;
    }
    
    /**
     * Clears CHECKEDOUTBY, sets STATUS to 'NotCheckedOut' and writes the file's VERSION and
     * RESOURCEID in one transaction. CREATEDBY and CREATED are added only when present on the
     * file, with placeholders counted from 5. Both present gives CREATEDBY 5, CREATED 6 and ID 7;
     * neither gives ID 5.
     */
    public static void updateOnCheckIn(DBFile file) 
                throws ServiceLocatorException, SQLException
    {
        Connection conn = null;
        PreparedStatement stmt  = null;
        JTAHandler trans  = new JTAHandler();
        
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer();
            
            statement.append("UPDATE XMII_FILES SET CHECKEDOUTBY = ? , VERSION = ? , STATUS = ? , RESOURCEID = ?");
						
			if (!StringUtil.isNullOrEmpty(file.getCreatedBy())) {
				statement.append(", CREATEDBY = ? ");
			}
			if (file.getCreated() != null) {
				statement.append(", CREATED = ? ");
			}
			statement.append("WHERE ID = ? ");

			stmt = conn.prepareStatement(statement.toString());

			stmt.setString(1, null);
			stmt.setString(2, file.getVersion());
			stmt.setString(3, "NotCheckedOut");
			stmt.setString(4, file.getResourceID());
			
			int parameterIndex = 5;
		
			if (!StringUtil.isNullOrEmpty(file.getCreatedBy())) {
				stmt.setString(parameterIndex++,file.getCreatedBy());
			}
			
			if (file.getCreated() != null) {
				stmt.setTimestamp(parameterIndex++, file.getCreated());
			}
			stmt.setLong(parameterIndex++, file.getFileId());

			stmt.executeUpdate();
			trans.commit();

        } catch(SQLException t) {
            trans.rollback();
            SQLException e = new SQLException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return;
    }
    
    /**
     * Takes a connection, lets the private overload write the row on it, and commits. The local
     * statement is never assigned, so finally only releases the connection.
     */
    public static void updateFile(DBFile file) 
                throws ServiceLocatorException, SQLException 
    {
   	    Connection conn = null;
   	    PreparedStatement stmt  = null;
   	    JTAHandler trans  = new JTAHandler();
   	    
   	    try {
   	    	trans.begin();
   	    	conn = XMIIDataSource.getConnection();
   	    	updateFile(file, conn);
   	    	trans.commit();
   	    	
   	    } catch(SQLException t) {
   	    	trans.rollback();
   	    	SQLException e = new SQLException(t.getMessage());
   	    	e.setStackTrace(t.getStackTrace());
   	    	throw e;
   	    } finally {
   	    	XMIIDataSource.close(conn, stmt);
   	    }
   }
    
    private static void updateFile(DBFile file, Connection conn) 
   	    throws SQLException, ServiceLocatorException 
   {
   	    PreparedStatement stmt  = null;
   	    try {
   	    	// A null connection is replaced here, but only the statement is closed afterwards.
   	    	// Every updatable column is written from the DBFile, so null fields store NULL. A null
   	    	// file returns after the statement is prepared but before any binding, and finally
   	    	// still closes that statement.
   	    	if (conn == null) {
   	    		conn = XMIIDataSource.getConnection();
   	    	}
   	    	String statement = "UPDATE XMII_FILES SET TEXT = ?, MODIFIED = ?, MODIFIEDBY = ? , " +
   	    			           "VERSION = ?, CHECKEDOUTBY = ?, REMOTEPATH = ?, STATUS = ?, " +
   	    			           "RESOURCEID = ?, FILESIZE = ? WHERE ID = ? ";
   	    	stmt = conn.prepareStatement(statement);
   	    	byte[] content = null;
   	    	
   	    	if (file == null) {
   	    		return;
   	    	}
   	    	
   	    	// Empty content is stored as NULL with FILESIZE -1; otherwise the bytes and their
   	    	// length are written.
   	    	if (file.getBytes() != null && file.getBytes().length < 1) {
   	    		content = null;
   	    	} else {
   	    		content = file.getBytes();
   	    	}
   	    		
   	    	stmt.setBytes(1, content);
   	    	stmt.setTimestamp(2, file.getModified());
   	    	stmt.setString(3, file.getModifiedBy());
   	    	stmt.setString(4, file.getVersion());
   	    	stmt.setString(5, file.getCheckedoutBy());
   	    	stmt.setString(6, file.getRemotePath());
   	    	stmt.setString(7, file.getState());
   	    	stmt.setString(8, file.getResourceID());
   	    	if (content == null) {
                stmt.setLong(9, -1);
            } else {
            	stmt.setLong(9, content.length);
            }
   	    	
   	    	stmt.setLong(10, file.getFileId());
   	    	
   	    	stmt.executeUpdate();
   	    	
   	    } catch(SQLException e) {
   	    	LOG.error("Exception occured while updating DB Files",e);
   	    	throw e;
   	    } finally {
   	    	XMIIDataSource.close(null, stmt);
   	    }
    }
    
    /**
     * Sets the checkout, remote path and status columns of the file matched by exact name and
     * folder id, in its own transaction. Every matching row is updated, and nothing changes if
     * none match.
     */
    public static final void updateFile(String lockedBy, String remotePath, String state, String fileName, long pathId) 
            throws SQLException, ServiceLocatorException
	{
		PreparedStatement stmt = null;
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		
		
		try {
			trans.begin();
		    conn = XMIIDataSource.getConnection();
			String statement = "UPDATE XMII_FILES SET CHECKEDOUTBY = ?, REMOTEPATH = ?, STATUS = ? WHERE NAME = ?  AND PATHID =  ?";
			stmt = conn.prepareStatement(statement);
		    stmt.setString(1, lockedBy);
			stmt.setString(2, remotePath);
			stmt.setString(3, state);
			stmt.setString(4, fileName);
			stmt.setLong(5, pathId);
		    
		    stmt.executeUpdate();
		    trans.commit();
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("Error while updating file details",e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}    
	}
    
    /**
     * First finds the child folders of the project's root folder by joining XMII_PATHS with
     * XMII_PROJECTS on the project name. On the first child row it also adds the files stored
     * directly in the project's root folder, and addedRootFiles keeps them from being added twice.
     * For each child it then adds files whose folder path starts with that child's full path.
     * Names ending in '.trxd' are skipped throughout.
     */
    public static final List<DBFileInfo> getFileListByProjectName(String projectName) throws SQLException {
    	
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ResultSet rs1 = null;
    	ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
    	String hidden = "%.trxd";
    	
    	try {
    	    
    		conn = XMIIDataSource.getConnection();
            String statement = "";
            statement = "select pj.pathid, p.fullpath  from xmii_paths p, xmii_projects pj "+
    					"where p.parentid = pj.pathid " + 
    					"and pj.name = ? ";
    	    
            
    	   	boolean addedRootFiles = false; 
            
    	   	stmt = conn.prepareStatement(statement);
    	    stmt.setString(1, projectName);
    	    rs = stmt.executeQuery();
    	    
    	    while (rs.next())  {	
    	    	
    	    	long projectPathId = rs.getLong(1);
    	    	// The appended '%' turns the child's path into an unescaped prefix pattern
    	    	// covering the child and everything below it.
    	    	String fullpath = rs.getString(2) + "%";
    	    	
    	    	if (!addedRootFiles) {
    	    		statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " + 
		                        "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
    	    				    "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION," +
    	    				    "p.FullPath " +   
		                        " FROM XMII_FILES f, XMII_PATHS p WHERE f.PATHID = p.ID " + 
		                        " AND f.NAME NOT LIKE ? and p.id = ? ";
		        	
		        	stmt = conn.prepareStatement(statement);
			    	stmt.setString(1, hidden);
			    	stmt.setLong(2, projectPathId);
			    	rs1 = stmt.executeQuery();
			    	
	    		    while (rs1.next())  {
	                  // Rows are mapped by hand because this SELECT returns twelve file columns
	                  // plus FULLPATH at 13, a layout populateInfo does not read.
	                  DBFileInfo info = new DBFileInfo();
	                  info.setFileId(rs1.getLong(1));
	                  info.setFileName(rs1.getString(2));
	                  info.setDescription(rs1.getString(3));
	                  info.setPath(PathsDAO.getPath(rs1.getLong(4)));
	                  info.setModified(rs1.getTimestamp(5));
	                  info.setModifiedBy(rs1.getString(6));
	                  info.setCreated(rs1.getTimestamp(7));
	                  info.setCreatedBy(rs1.getString(8));
	                  info.setFileType(FileConstants.getClass(info.getFileName()));
	                  info.setRemotePath(rs1.getString(10));
	                  info.setCheckedoutBy(rs1.getString(11));
	                  info.setVersion(rs1.getString(12));
	                  result.add(info);
	                }
	                
	                addedRootFiles = true;
    	    	}
	    	
    		    statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " + 
                            "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
                            "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION,p.FullPath " +
                            " FROM XMII_FILES f, XMII_PATHS p WHERE f.PATHID = p.ID " + 
                            " AND f.NAME NOT LIKE ? AND p.FullPath LIKE  ? ";
    	    	
    	    	stmt = conn.prepareStatement(statement);
		    	stmt.setString(1, hidden);
		    	stmt.setString(2, fullpath);
		    	rs1 = stmt.executeQuery();
		    	while (rs1.next())  {
                  DBFileInfo info = new DBFileInfo();
                  info.setFileId(rs1.getLong(1));
                  info.setFileName(rs1.getString(2));
                  info.setDescription(rs1.getString(3));
                  info.setPath(PathsDAO.getPath(rs1.getLong(4)));
                  info.setModified(rs1.getTimestamp(5));
                  info.setModifiedBy(rs1.getString(6));
                  info.setCreated(rs1.getTimestamp(7));
                  info.setCreatedBy(rs1.getString(8));
                  info.setFileType(FileConstants.getClass(info.getFileName()));
                  info.setRemotePath(rs1.getString(10));
                  info.setCheckedoutBy(rs1.getString(11));
                  info.setVersion(rs1.getString(12));
                  result.add(info);
                }
    	    }
      } catch (ServiceLocatorException e) {
          throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
      } catch (SQLException e) {
    	  LOG.error("Error while getting file details",e);
    	  throw e;
      }finally {
            XMIIDataSource.close(conn, stmt, rs);
            XMIIDataSource.close(conn, stmt, rs1);
      }
	  return result;
    }
	    

    /**
     * Returns list of all files in given rootPath and mask
     * @param rootPath
     * @param mask
     * @return
     * @throws SQLException
     */
    public static final List<DBFileInfo> getFileListByFolderName(String rootPath, String mask) 
    			throws SQLException 
    {
     	// Escapes '_' and stray '%' in the root path before adding the trailing '%'. 'Proj_A' thus
     	// becomes 'Proj\_A%', which matches paths beginning with 'Proj_A' but not 'ProjXA'. Only
     	// the path comparison carries ESCAPE; the extension and hidden patterns are used raw.
     	Connection conn = null;
 	   	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
    	String targetExt = FileConstants.getClassExtension(mask);

    	rootPath = escapeSQLWildCards(rootPath);
        String path = rootPath + "%";
        
    	if (targetExt == null) {
            targetExt = "%." + mask;
        } else {
            targetExt = "%." + targetExt;
        }
    	// '.trxd' files are excluded in both branches below.
    	String hidden = "%.trxd";
       
    	try {
    		conn = XMIIDataSource.getConnection();
    		if (!StringUtil.isNullOrEmpty(mask)) {
    			String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " + 
    	                           "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
    	                           "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, p.FullPath " +   
    	    		               "FROM XMII_FILES f, XMII_PATHS p " + 
    	    		               "WHERE f.PATHID = p.ID AND f.NAME LIKE ? AND f.NAME NOT LIKE ? " +
    	    		               "AND p.FullPath LIKE  ? ESCAPE '\\'";
			    
    			stmt = conn.prepareStatement(statement);
	            stmt.setString(1, targetExt);
	            stmt.setString(2, hidden);
	            stmt.setString(3, path);
    		} else {
    			String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " + 
                                   "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
                                   "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION,p.FullPath " +
                                   " FROM XMII_FILES f, XMII_PATHS p WHERE f.PATHID = p.ID " + 
                                   " AND f.NAME NOT LIKE ? AND p.FullPath LIKE  ? ESCAPE '\\'";
    			stmt = conn.prepareStatement(statement);
            	stmt.setString(1, hidden);
            	stmt.setString(2, path);
    		}
    		
    		rs = stmt.executeQuery();
    		while (rs.next())  {
    			DBFileInfo info = new DBFileInfo();
    			info.setFileId(rs.getLong(1));
    			info.setFileName(rs.getString(2));
    			info.setDescription(rs.getString(3));
    			info.setPath(PathsDAO.getPath(rs.getLong(4)));
    			info.setModified(rs.getTimestamp(5));
    			info.setModifiedBy(rs.getString(6));
    			info.setCreated(rs.getTimestamp(7));
    			info.setCreatedBy(rs.getString(8));
    			info.setFileType(FileConstants.getClass(info.getFileName()));
    			info.setRemotePath(rs.getString(10));
    			info.setCheckedoutBy(rs.getString(11));
    			info.setVersion(rs.getString(12));
    			result.add(info);
    		}
    	} catch (ServiceLocatorException e) {
    		throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
    	} catch (SQLException e) {
    		LOG.error("Error while getting file details",e);
    		throw e;
    	} finally {
    		XMIIDataSource.close(conn, stmt, rs);
    	}
    	return result;
    }
		    
    /**
     *getFileListForDataObjects:  returns a list of file info objects in the given folder.
     *Only files with extensions related to data objects namely
     *kpib, kpic, mdoj, mdod, mdop are fetched
     *
     * @param rootPath full path of the folder
     * @return List of DBFileInfo objects without content.
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public static List<DBFileInfo> getFileListForDataObjectsByFolderName(String rootPath) 
    			throws SQLException 
    {
		// Lists only the files stored directly in the folder whose full path equals rootPath,
		// keeping names ending in any of the five extensions and dropping '.trxd'. Subfolders are
		// left out because the path test is equality.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
            
		String baseKpiExt  = "%.kpib";
		String compKpiExt  = "%.kpic";
		
		String joinMdoExt  = "%.mdoj";
		String ondeMdoExt  = "%.mdod";
		String persMdoExt  = "%.mdop";
		
		String path        = rootPath;
		String hidden      = "%.trxd";
            
		try {
			conn = XMIIDataSource.getConnection();
			String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " + 
			                   "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
			                   "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, p.FullPath " +   
			                   "FROM XMII_FILES f, XMII_PATHS p " + 
			                   "WHERE f.PATHID = p.ID AND" + 
			                   "(f.NAME LIKE ? OR f.NAME LIKE ? OR f.NAME LIKE ? OR" +
			                   " f.NAME LIKE ? OR f.NAME LIKE ?) AND " +
			                   "f.NAME NOT LIKE ? AND p.FullPath = ?";	    	
			
			stmt = conn.prepareStatement(statement);
			stmt.setString(1, baseKpiExt);
			stmt.setString(2, compKpiExt);
			stmt.setString(3, joinMdoExt);
			stmt.setString(4, ondeMdoExt);
			stmt.setString(5, persMdoExt);
			stmt.setString(6, hidden);
			stmt.setString(7, path);
			rs = stmt.executeQuery();
			
			while (rs.next())  {
				DBFileInfo info = new DBFileInfo();
				info.setFileId(rs.getLong(1));
				info.setFileName(rs.getString(2));
				info.setDescription(rs.getString(3));
				info.setPath(PathsDAO.getPath(rs.getLong(4)));
				info.setModified(rs.getTimestamp(5));
				info.setModifiedBy(rs.getString(6));
				info.setCreated(rs.getTimestamp(7));
				info.setCreatedBy(rs.getString(8));
				info.setFileType(FileConstants.getClass(info.getFileName()));
				info.setRemotePath(rs.getString(10));
				info.setCheckedoutBy(rs.getString(11));
				info.setVersion(rs.getString(12));
				result.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
		} catch (SQLException e) {
			LOG.error("Error while getting file details",e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
    }

    /**
     * Prepares a name for LIKE with ESCAPE '\'. Every '_' gets a backslash, so 'my_file.%' becomes
     * 'my\_file.%'. If the name then contains '.%', each '%' is left alone so that suffix keeps
     * matching any extension; otherwise each '%' is escaped too, so '50%_done' becomes
     * '50\%\_done'.
     */
    private static String escapeSQLWildCards(String name){
        
        // escape '_' always; escape '%' only when it is not the wildcard extension ".%"
        int indexOfUnderScore = name.indexOf("_");
                
         if(indexOfUnderScore != -1){
             String[] arr = name.split("_");
             StringBuilder filename = new StringBuilder();
             int i;
             // Rejoins the pieces with '\_' between them; the last piece is appended after the
             // loop, so no separator trails it.
             for(i=0;i<arr.length-1;i++){
                 filename.append(arr[i]);
                 filename.append("\\_");
             }
             filename.append(arr[i]);
             name =  filename.toString();
         }
        
         // The test covers the whole string, so a single '.%' anywhere keeps every '%' in the name
         // unescaped.
         if (name.indexOf(".%") == -1){    
             int indexOfPercentage = name.indexOf("%");
             if(indexOfPercentage != -1){
                 String[] arr = name.split("%");
                 StringBuilder filename = new StringBuilder();
                 int i;
                 for(i=0;i<arr.length-1;i++){
                     filename.append(arr[i]);
                     filename.append("\\%");
                 }
                 filename.append(arr[i]);
                 name =  filename.toString();
             }                
         }
         return name;
    }
    
    public static List<DBFileInfo> getFileListForWebContent(String name, String excludeExtn, String project) 
    			throws SQLException 
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Limits results to the project's WEB folder and everything below it: 'Proj' gives
        // 'Proj/WEB' and 'Proj/WEB/%'. A null or empty name becomes '%', matching every file. The
        // exclusion clause and its fourth placeholder are added together, only when excludeExtn is
        // non-empty; for example, 'bak' excludes names matching '%.bak'.
        String webProject = project + "/WEB";
        String webProjectFolders = project + "/WEB/%";
        
        ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
        
        if (StringUtil.isNullOrEmpty(name)) {
        	name = "%";
        }
        
        try {
                conn = XMIIDataSource.getConnection();
                String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, " +
                                   "f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, " +
                                   "f.TEXT, f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, p.FULLPATH " +
                                   "FROM XMII_FILES f, XMII_PATHS p " +
                                   "WHERE f.PATHID = p.ID " +
                                   "AND f.NAME LIKE ?  " +
                                   "AND (p.FULLPATH LIKE ? OR p.FULLPATH LIKE ?) ";
                
                
                if (!StringUtil.isNullOrEmpty(excludeExtn)) {
                	statement += " AND f.NAME NOT LIKE ?";
                }
                
                stmt = conn.prepareStatement(statement);
                stmt.setString(1, name);
                stmt.setString(2, webProject);
                stmt.setString(3, webProjectFolders);
                if (!StringUtil.isNullOrEmpty(excludeExtn)) {
                	stmt.setString(4, "%." + excludeExtn);
                }
                
                rs = stmt.executeQuery();
                while (rs.next())  {
                    DBFileInfo info = new DBFileInfo();
                    info.setFileId(rs.getLong(1));
                    info.setFileName(rs.getString(2));
                    info.setDescription(rs.getString(3));
                    info.setPath(PathsDAO.getPath(rs.getLong(4)));
                    info.setModified(rs.getTimestamp(5));
                    info.setModifiedBy(rs.getString(6));
                    info.setCreated(rs.getTimestamp(7));
                    info.setCreatedBy(rs.getString(8));
                    info.setFileType(FileConstants.getClass(info.getFileName()));
                    info.setRemotePath(rs.getString(10));
                    info.setCheckedoutBy(rs.getString(11));
                    info.setVersion(rs.getString(12));
                    result.add(info);
                }
                } catch (ServiceLocatorException e){
                        throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
                } catch (SQLException e) {
                        LOG.error("Error while getting file details",e);
                        throw e;
                }finally {
                        XMIIDataSource.close(conn, stmt, rs);
                }
     
        return result;
    }

    /**
     *getFileList For Data Objects By Display Name: returns a list of file info objects. Files 
     *that match the given name and have MDO or KPI extensions
     *are fetched.
     *
     * @param name
     * @return ArrayList the list of file info
     * @exception java.sql.SQLException if an SQLException occurs
     */
    public static List<DBFileInfo> getFileListForDataObjectsByName(String name) 
    			throws SQLException 
    {
        // A name must match one of the two extension patterns and the caller's own LIKE pattern,
        // across every folder. '%.mdo%' and '%.kpi%' accept any text after the stem, so both
        // 'x.mdop' and 'x.mdod' qualify. A null or empty name is replaced by an empty string
        // before binding.
        Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        
    	ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
		
    	String mdoExtn 		 = "%.mdo%";
    	String kpiExtn 		 = "%.kpi%";
    	String objectName 	 = name;
    	    
    	if (StringUtil.isNullOrEmpty(name)) {
    		objectName = "";
    	}
		
    	try {
    		conn = XMIIDataSource.getConnection();
    		String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " + 
    		                   "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
    		                   "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, p.FullPath " +   
    	    		           "FROM XMII_FILES f, XMII_PATHS p " + 
    	    		           "WHERE f.PATHID = p.ID AND" + 
    	    		           "(f.NAME LIKE ? OR f.NAME LIKE ? ) AND " +
    	    		           "f.name like ?";
   	    	
    	    	stmt = conn.prepareStatement(statement);
    	    	stmt.setString(1, mdoExtn);
	            stmt.setString(2, kpiExtn);
	            stmt.setString(3, objectName);
	            rs = stmt.executeQuery();
	            while (rs.next())  {
	            	DBFileInfo info = new DBFileInfo();
	            	info.setFileId(rs.getLong(1));
	            	info.setFileName(rs.getString(2));
	            	info.setDescription(rs.getString(3));
	            	info.setPath(PathsDAO.getPath(rs.getLong(4)));
	            	info.setModified(rs.getTimestamp(5));
	            	info.setModifiedBy(rs.getString(6));
	            	info.setCreated(rs.getTimestamp(7));
	            	info.setCreatedBy(rs.getString(8));
	            	info.setFileType(FileConstants.getClass(info.getFileName()));
	            	info.setRemotePath(rs.getString(10));
	            	info.setCheckedoutBy(rs.getString(11));
	            	info.setVersion(rs.getString(12));
	            	result.add(info);
	            }
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
		} catch (SQLException e) {
			LOG.error("Error while getting file details",e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
    }   
    
    /***
     * 
     * @param path
     * @param name
     * @return the stored file size, 0 if no matching file is found
     * @throws SQLException
     */
    
    public static final long getFileSize(PathBasic path, String name) throws SQLException {
        // Converts the name into the extension pattern using the path's full path text, then reads
        // FILESIZE from the first matching row in the folder. Returns 0 when no row matches,
        // otherwise the stored value, which is -1 for a file saved with empty content.
        long id   = -1;
        Connection conn = null;
        name = checkExtension(path.getFullPath(), name);
        try {
            conn = XMIIDataSource.getConnection();
            PreparedStatement pst = null;
            ResultSet rs = null;
            try {
            	String escapedSQL = escapeSQLWildCards(name);
                pst = conn.prepareStatement("SELECT FILESIZE FROM XMII_FILES WHERE " +
                                            "PATHID = ? AND NAME LIKE ? ESCAPE '\\'");
                pst.setLong(1, path.getPathId());
                pst.setString(2,escapedSQL );  
                rs = pst.executeQuery();
                if (rs.next()) {
                    id = rs.getLong(1);
                } else {
                	id = 0;
                }
            } finally {
                XMIIDataSource.close(null, pst, rs);
            }
        }
        catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } finally {
            XMIIDataSource.close(conn);
        }
            return id;
    }
    
    /**
     * Get Dashboards for user.<br>
     * 
     * Returns the dashboards created or last modified by the user<br>
     * and the dashboards that were never modified.<br>
     * 
     * @param user
     * @return ArrayList the list of file info
     * @exception java.sql.SQLException if an SQLException occurs
     */
    public static List<DBFileInfo> getDashboardsForUser(User user) throws SQLException 
    {
        // Finds '.cemd' files in any folder that the user created or last modified, or that have
        // no modifier, newest MODIFIED first. The user's favorites are loaded once and compared by
        // id for each row, marking every result 'T' or 'F'.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
        List<DBFileInfo> allFavorites = new ArrayList<DBFileInfo>();
        String cemdExtn 	 = "%.cemd";
        String currentUser   = user.getName();
        String isFavorite = "F"; //False
        try {
                conn = XMIIDataSource.getConnection();
                String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
                                    "f.MODIFIEDBY, f.CREATED, f.CREATEDBY " +
                                    "FROM XMII_FILES f, XMII_PATHS p " +
                                    "WHERE f.PATHID = p.ID AND" +
                                    "(f.NAME LIKE ?) " +
                           		    "AND (f.CREATEDBY = ? OR f.MODIFIEDBY IS NULL or f.MODIFIEDBY = ?) " +
                           		    "ORDER BY MODIFIED DESC";
                stmt = conn.prepareStatement(statement);
                stmt.setString(1, cemdExtn);
                stmt.setString(2, currentUser);
                stmt.setString(3, currentUser);
                
                rs = stmt.executeQuery();
                // Favorites come from UserFavoriteDashboardDAO, keyed by the user's name, and are
                // fetched after the query runs but before its rows are read.
                allFavorites = UserFavoriteDashboardDAO.getAllFavorites(currentUser);
                
		        while (rs.next())  {
		        	DBFileInfo info = new DBFileInfo();
		        	info.setFileId(rs.getLong(1));
			        
		        	// Reset for every row; the loop stops at the first favorite with the same id.
		        	isFavorite = "F";
		        	for (DBFileInfo favoritesInfo: allFavorites)
			        	if (rs.getLong(1) == favoritesInfo.getFileId()) {
			        		isFavorite = "T";
			        		break;
			        	}
		        	info.setIsFavorite(isFavorite);
					
		        	// The display name drops the last five characters, the length of '.cemd':
		        	// 'Line1.cemd' becomes 'Line1'.
		        	int fileNameLength = rs.getString(2).length();
		        	String fileDisplayName = rs.getString(2).substring(0,fileNameLength - 5);
		        	info.setFileName(fileDisplayName);
		        	
		        	info.setDescription(rs.getString(3));
		        	info.setPath(PathsDAO.getPath(rs.getLong(4)));
		        	
		        	// A row with no MODIFIED time shows its CREATED time instead, and a null or
		        	// single-space modifier is replaced by the creator.
		        	Timestamp modifiedDate = rs.getTimestamp(5);
		        	if(modifiedDate != null) {
		        		info.setModified(modifiedDate);
		        	} else {
		        		info.setModified(rs.getTimestamp(7));
		        	}
		        	
		        	String modifiedBy = rs.getString(6);
		        	if (!" ".equals(modifiedBy) && modifiedBy != null ) {
		        		info.setModifiedBy(modifiedBy);
		        	} else {
			        	info.setModifiedBy(rs.getString(8));
		        	}
		        	
		        	info.setCreated(rs.getTimestamp(7));
		        	info.setCreatedBy(rs.getString(8));
		        	info.setFileType(FileConstants.getClass(info.getFileName()));
		        	result.add(info);
		        }
        } catch (ServiceLocatorException e) {
                throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
        } catch (SQLException e) {
                LOG.error("Error while getting file details",e);
                throw e;
        }finally {
                XMIIDataSource.close(conn, stmt, rs);
        }
        
        return result;
    }
    
    /**
     * Insert or update the file recording to the given path.
     * If file does not exist, insert a new file row
     * If file exists in the given path, take a lock and update
     * the content.
     * 
     * @param path
     * @param name
     * @param content
     * @param username
     * @param info
     * @return fileId
     * @throws Exception
     */
	public static long saveWithLocking(PathBasic path, 
										  String name, 
										  byte[] content,
										  String username,
										  ContentResourceInfo info) throws Exception 
	{
		// Looks the file up in the folder by extension pattern. If none exists, it inserts the
		// file under the exact name given; otherwise it locks the row with SELECT ... FOR UPDATE
		// and rewrites it through update on this same connection. Returns the id of the inserted
		// or updated row.
		Connection   conn = null;
		PreparedStatement pst = null;
		ResultSet 	   rs = null;
		long fileId       = -1;
		JTAHandler  trans  = new JTAHandler();
		
        String namePattern = checkExtension(path, name);
		try {
			conn = XMIIDataSource.getConnection();
			// The transaction is begun after the connection is taken, so the lookup, lock and
			// update run under it. The insert branch calls the public insert, which opens its own
			// JTAHandler transaction and connection.
			trans.begin();
			
			// As in the other lookups, the name is escaped so "_" stays literal, while the ".%"
			// suffix stays a wildcard.
			pst = conn.prepareStatement("SELECT ID FROM XMII_FILES WHERE PATHID = ? AND NAME LIKE ? ESCAPE '\\'");
			pst.setLong(1, path.getPathId());
			pst.setString(2, escapeSQLWildCards(namePattern));
			
			rs = pst.executeQuery();
			if (rs.next()) {
				fileId = rs.getLong(1);
			}
						
			// -1 is the not-found value set when fileId was declared; any row read above replaces
			// it.
			if (fileId == -1) {
				// insert new file 
				fileId = FileDAO.insert(path.getPathId(), name, content, username);
			} else {
				// lock the existing row, then update it
				
				pst = conn.prepareStatement("SELECT ID FROM XMII_FILES WHERE ID = ? FOR UPDATE");
				pst.setLong(1, fileId);
				
				rs = pst.executeQuery();

				if (rs.next()) {
					fileId = rs.getLong(1);
				}
				
				// The connection passed is open, so update neither replaces nor closes it. The row
				// lock from FOR UPDATE is held until the transaction ends at the commit below.
				FileDAO.update(conn, fileId, content, username, info);
			}
			trans.commit();
			
		} catch (Exception ex) {
			// Any exception, not only SQLException, rolls the transaction back and is rethrown
			// after logging.
			trans.rollback();
			LOG.error("FileDAO saveWithLocking error", ex);
			throw ex;
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return fileId;		
	}

	   /**
     *getFileList For MDO DataObjects By Folder Name: returns a list of file info objects
     *for the persistent MDO files in the given folder, with the extension removed from the name.
     *@param rootPath full path of the folder
     * @return List of file obejct
     * @exception java.sql.SQLException if an SQLException occurs
     */
	public static List<DBFileInfo> getFileListForMDOObjectsByFolderName(String rootPath) 
    			throws SQLException 
    {
		// Lists '.mdop' files stored directly in the folder whose FULLPATH equals rootPath,
		// excluding '.trxd', and strips the extension from each name, so 'Orders.mdop' is returned
		// as 'Orders'.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DBFileInfo> result = new ArrayList<DBFileInfo>();
		String persMdoExt  = "%.mdop";
		String path        = rootPath;
		String hidden      = "%.trxd";
		try {
			conn = XMIIDataSource.getConnection();
			String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, " +
			                   "f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, " + 
			                   "f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, p.FullPath " +   
			                   "FROM XMII_FILES f, XMII_PATHS p " +
			                   "WHERE f.PATHID = p.ID AND " +
			                   "f.NAME LIKE ? AND f.NAME NOT LIKE ? AND p.FullPath = ?";
			stmt = conn.prepareStatement(statement);
			stmt.setString(1, persMdoExt);
			stmt.setString(2, hidden);
			stmt.setString(3, path);
			
			rs = stmt.executeQuery();
			while (rs.next())  {
				DBFileInfo info = new DBFileInfo();
				info.setFileId(rs.getLong(1));
				info.setFileName(removeFileExtension(rs.getString(2)));
				info.setDescription(rs.getString(3));
				info.setPath(PathsDAO.getPath(rs.getLong(4)));
				info.setModified(rs.getTimestamp(5));
				info.setModifiedBy(rs.getString(6));
				info.setCreated(rs.getTimestamp(7));
				info.setCreatedBy(rs.getString(8));
				info.setFileType(FileConstants.getClass(info.getFileName()));
				info.setRemotePath(rs.getString(10));
				info.setCheckedoutBy(rs.getString(11));
				info.setVersion(rs.getString(12));
				result.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " +  e.getMessage() );
		} catch (SQLException e) {
			LOG.error("Error while getting file details",e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
    }
	 /**
     * Removes file extension from a the given file name
     * @param fileName
     * @return fileName 
     */
	private static String removeFileExtension(String fileName) {
		// Cuts at the last dot only: 'a.b.mdop' becomes 'a.b', and a name with no dot is returned
		// unchanged.
		if (fileName.lastIndexOf(".") != -1) {
			return fileName.substring(0, fileName.lastIndexOf("."));
		}
		return fileName;
	}
}
