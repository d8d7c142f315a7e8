/*
 * Static helpers for temporary binary files kept in the database, each delegating directly to
 * TempFileDAO. Files are keyed by name and tagged with a type string, so callers can list or
 * bulk-delete by type, or purge entries older than a timestamp.
 */
package com.sap.xmii.system;

import com.sap.xmii.sqlj.TempFileDAO;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Static access to temporary binary files stored in the database
 * 
 *
 */
public class TempFileManager 
{

	/**
	 * make private as we do not need to create instances of this class
	 */
	private TempFileManager(){}
	
	public static List list(String type) throws Exception {
		List lstTempFiles = TempFileDAO.selectAll(type); 
		return lstTempFiles;
	}
	
	public static boolean exists(String name) throws SQLException
	{
		return TempFileDAO.exists(name);
	}
	
	/**
	 * Returns null rather than throwing when no row exists for the name, so callers must check
	 * before decoding the bytes.
	 */
	public static byte[] get(String name) throws SQLException
	{
		DBFile file = TempFileDAO.select(name);
		if (file == null) return null;
		return file.getBytes();
	}
	
	public static DBFile select(String name) throws SQLException {	
		DBFile file = TempFileDAO.select(name);
		return file;
	}
	
	/**
	 * An existing entry with the same name is deleted and then inserted again, so create also
	 * replaces, and the stored type becomes the new one.
	 */
	public static void create(String name, byte[] content, String type) throws SQLException
	{
		if (!TempFileManager.exists(name))
		{
			TempFileDAO.insert(name, content, type);
		}
		else {
			TempFileDAO.delete(name);
			TempFileDAO.insert(name, content, type);
		}
	}
	
	public static void delete(String name) throws SQLException
	{
		TempFileDAO.delete(name);
	}
	
	public static void deleteAll()throws SQLException
	{
		// A null type is passed to the type-filtered delete.
		TempFileDAO.deleteAll(null);
	}
	
	public static void deleteAll(String type) throws SQLException {
		TempFileDAO.deleteAll(type);
	}
    
    public static void cleanTempFileTable(Timestamp time) throws SQLException {
        TempFileDAO.deleteByTime(time);
    }
    
    public static void cleanTempFileTableByTimeTypeAndName(Timestamp time, String type, String name) throws SQLException {
        TempFileDAO.deleteByTimeTypeAndName(time, type, name);
    }
	

}
