/*
 * Stores named temporary files as rows of XMII_TEMPFILES, each with a name, a creation timestamp,
 * a file type and the content bytes. insert() replaces any row of the same name. select(),
 * selectAll() and exists() read rows back, and the delete methods remove rows by name, by type, by
 * age, or by age, type and name prefix together. Reads turn each row into a DBFile through
 * populate(). Each public method opens its own connection, closes it in finally and wraps lookup
 * failures in SQLException.
 */
package com.sap.xmii.sqlj;

import com.sap.sql.DuplicateKeyException;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class TempFileDAO {
    public static final boolean exists(String name) throws SQLException {
	boolean status = false;
	
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	
	try {
	    conn = XMIIDataSource.getConnection();
	    stmt = conn.prepareStatement("SELECT CREATED FROM XMII_TEMPFILES WHERE Name = ?");
	    
	    stmt.setString(1, name);
	    rs = stmt.executeQuery();
	    // True when at least one row has the name; only CREATED is selected because the row
	    // content is not needed.
	    status = rs.next();			
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt, rs);
	}
	
	return status;
    }
    
    public static final DBFile select(String name) throws SQLException {
	DBFile dbFile = null;
	
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	
	try {
	    conn = XMIIDataSource.getConnection();

	    stmt = conn.prepareStatement("SELECT NAME, DESCRIPTION, CREATED, TEXT, FILETYPE FROM XMII_TEMPFILES WHERE Name = ?");
	    stmt.setString(1, name);
	    rs = stmt.executeQuery();

	    // Returns null when no row has the name.
	    if (rs.next()) {
		dbFile = TempFileDAO.populate(rs);
	    }
	    
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt, rs);
	}

	return dbFile;
    }
    
    public static ArrayList<DBFile> selectAll(String fileType) throws SQLException {
	ArrayList<DBFile> returnList = new ArrayList<DBFile>();
	
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	
	try {
	    conn = XMIIDataSource.getConnection();

	    // Rows come back oldest first; when the type has no files the result is an empty list, not
	    // null.
	    stmt = conn.prepareStatement("SELECT NAME, DESCRIPTION, CREATED, TEXT, FILETYPE FROM XMII_TEMPFILES WHERE FILETYPE = ? ORDER BY CREATED");
	    stmt.setString(1, fileType);
	    rs = stmt.executeQuery();

	    while (rs.next()) {
		DBFile file = TempFileDAO.populate(rs);
		returnList.add(file);
	    }
	    
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt, rs);
	}
	
	return returnList;
    }
    
    public static final void insert(String name, byte[] text, String fileType) throws SQLException {
	Timestamp now = new Timestamp(new Date().getTime());

	Connection conn = null;
	PreparedStatement stmt = null;

	try {
	    conn = XMIIDataSource.getConnection();
	    
	    // A zero-length array is stored as NULL; populate() turns NULL back into an empty array,
	    // so readers see the same empty content.
	    if (text != null && text.length < 1) {
		text = null;
	    }
	    
	    // Deleting first turns the insert into a replace, and it also drops any DESCRIPTION, which
	    // this method never writes.
	    stmt = conn.prepareStatement("DELETE FROM XMII_TEMPFILES WHERE Name = ?");
	    stmt.setString(1, name);
	    stmt.executeUpdate();
	    stmt.close();
	    
	    stmt = conn.prepareStatement("INSERT INTO XMII_TEMPFILES (NAME, TEXT, CREATED, FILETYPE) VALUES (?,?,?,?)");
	    stmt.setString(1, name);
	    stmt.setBytes(2, text);
	    stmt.setTimestamp(3, now);
	    stmt.setString(4, fileType);
	    stmt.executeUpdate();
	} catch (DuplicateKeyException ex) {
	    stmt.close();
	    
	    stmt = conn.prepareStatement("UPDATE XMII_TEMPFILES SET TEXT = ?, CREATED = ?, FILETYPE = ? WHERE Name = ?");
	    stmt.setBytes(1, text);
	    stmt.setTimestamp(2, now);
	    stmt.setString(3, fileType);
	    stmt.setString(4, name);
	    stmt.executeUpdate();
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt);
	}
    }
    
    public static final void deleteAll(String type) throws SQLException {
	Connection conn = null;
	PreparedStatement stmt = null;

	try {
	    conn = XMIIDataSource.getConnection();
	    
	    // A null type deletes every row in the table.
	    if (type != null) {
		stmt = conn.prepareStatement("DELETE FROM XMII_TEMPFILES WHERE FILETYPE = ?");
		stmt.setString(1, type);
		stmt.executeUpdate();
	    } else {
		stmt = conn.prepareStatement("DELETE FROM XMII_TEMPFILES");
		stmt.executeUpdate();
	    }
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt);
	}
    }
    
    public static final void delete(String name) throws SQLException {
	Connection conn = null;
	PreparedStatement stmt = null;

	try {
	    conn = XMIIDataSource.getConnection();
	    
	    stmt = conn.prepareStatement("DELETE FROM XMII_TEMPFILES WHERE Name = ?");
	    stmt.setString(1, name);
	    stmt.executeUpdate();
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt);
	}
    }
    
    public static final void deleteByTime(Timestamp time) throws SQLException {
	Connection conn = null;
	PreparedStatement stmt = null;

	try {
	    conn = XMIIDataSource.getConnection();
	    
	    // Deletes only rows strictly older than the given time; rows created exactly at it stay.
	    stmt = conn.prepareStatement("DELETE FROM XMII_TEMPFILES WHERE Created < ?");
	    stmt.setTimestamp(1, time);
	    stmt.executeUpdate();
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt);
	}
    }
    
    public static final void deleteByTimeTypeAndName(Timestamp time, String type, String name) throws SQLException {
	Connection conn = null;
	PreparedStatement stmt = null;

	try {
	    conn = XMIIDataSource.getConnection();
	    
	    stmt = conn.prepareStatement("DELETE FROM XMII_TEMPFILES WHERE CREATED < ? AND FILETYPE = ? AND NAME LIKE ?");
	    stmt.setTimestamp(1, time);
	    stmt.setString(2, type);
	    // The name is matched as a prefix, e.g. "report" also removes "report_1" and "reports";
	    // any % or _ inside the name acts as a LIKE wildcard.
	    stmt.setString(3, name + "%");
	    stmt.executeUpdate();
	} catch (ServiceLocatorException e) {
	    throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	} finally {
	    XMIIDataSource.close(conn, stmt);
	}
    }
    
    /**
     * Reads columns by position, so it depends on the column order NAME, DESCRIPTION, CREATED,
     * TEXT, FILETYPE used by select() and selectAll().
     */
    private static DBFile populate(ResultSet rs) throws SQLException {
	DBFile dbFile = new DBFile();
	
	dbFile.setFileName(rs.getString(1));
	dbFile.setDescription(rs.getString(2));
	dbFile.setCreated(rs.getTimestamp(3));
	byte content[] = rs.getBytes(4);
	if (content == null) {
	    content = new byte[0];
	}
	dbFile.setBytes(content);
	dbFile.setFileType(rs.getString(5));
	
	return dbFile;
    }
}
