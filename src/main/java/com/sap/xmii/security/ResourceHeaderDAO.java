/*
 * Stores the content-type whitelist as rows of the XMII_WHITELIST table. The RESOURCE column is
 * fixed to "ResourceContentType" and RESOURCEVALUE holds the content type. Each of the three
 * static methods opens its own connection, runs one bound statement and releases the connection,
 * statement and result set in a finally block, so calls share no state. A failure to obtain the
 * data source is rethrown as SQLException, so callers handle one exception type.
 */
package com.sap.xmii.security;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResourceHeaderDAO 
{
	private static Logger LOG = new Logger(ResourceHeaderDAO.class);
	
	/**
	 * Inserts one whitelist row. The value is bound as a parameter, so it is stored exactly as
	 * given, with no trimming or case folding.
	 */
	protected static final void addContentType(String contentType) throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try 
		{
			conn = XMIIDataSource.getConnection();
			String sql = " INSERT INTO XMII_WHITELIST (RESOURCE, RESOURCEVALUE) " + 
				    " VALUES (?, ?)";
		
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "ResourceContentType");
			pstmt.setString(2, contentType);
			
			// rc is the count of inserted rows and is only logged.
			int rc = pstmt.executeUpdate();
			if(LOG.isDebugEnabled())
				LOG.debug(rc + " rows entered");
		} 
		catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} 
		finally
		{
			XMIIDataSource.close(conn, pstmt, rs);
		}
	}
	
	/**
	 * Deletes every row whose value equals the argument as bound. rc can be 0 when nothing
	 * matched, and the call still succeeds.
	 */
	protected static final void deleteContentType(String contentType) throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try 
		{
			conn = XMIIDataSource.getConnection();
			String sql = " DELETE FROM XMII_WHITELIST" + 
						 " WHERE RESOURCE = ? AND RESOURCEVALUE = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "ResourceContentType");
			pstmt.setString(2, contentType);
			
			int rc = pstmt.executeUpdate();
			if(LOG.isDebugEnabled())
				LOG.debug(rc + " rows deleted");
		} 
		catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} 
		finally
		{
			XMIIDataSource.close(conn, pstmt, rs);
		}
	}
	
	/**
	 * Never returns null: with no matching rows the list is empty. Values come back sorted by
	 * RESOURCEVALUE in the database's ordering.
	 */
	protected static final List<String> getContentTypes() throws SQLException
	{
		List<String> contentTypes = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try 
		{
			conn = XMIIDataSource.getConnection();
			String sql = " SELECT RESOURCEVALUE FROM XMII_WHITELIST" +
				    " WHERE RESOURCE = ?" + 
				    " ORDER BY RESOURCEVALUE ";
			
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, "ResourceContentType");
			rs = pstmt.executeQuery();
			while (rs.next()) 
			{
				String contentType = rs.getString(1);
				contentTypes.add(contentType);
			}
			
		} 
		catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		finally
		{
			XMIIDataSource.close(conn, pstmt, rs);
		}
		
		return contentTypes;
	}
}
