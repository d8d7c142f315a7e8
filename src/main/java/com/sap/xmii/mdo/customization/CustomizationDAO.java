package com.sap.xmii.mdo.customization;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/*
 * Reads and writes customization data in the xmii_custom_data table
 */
public class CustomizationDAO {
	private static Logger LOG = new Logger(CustomizationDAO.class);

	/**
	 * Returns customization info for a given file path.
	 * 
	 * @param fullPath
	 * @throws Exception
	 */
	public static List<CustomizationInfo> getCustomizationInfo(String fullPath) throws Exception {
		// Returns an empty list when no data row matches the path; a data row whose DEFID has no
		// definition row is dropped by the inner join.
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CustomizationInfo> custInfo = new ArrayList<CustomizationInfo>();
		try {
			connection = XMIIDataSource.getConnection();
			String sql = " select CUSTOM_DEFS.ID, CUSTOM_DEFS.SourceXPath, CUSTOM_DEFS.Name, " + 
					" CUSTOM_DEFS.ValueType, CD.DATAVALUE " + 
					" from xmii_custom_defs CUSTOM_DEFS, xmii_custom_data CD " + 
					" where CUSTOM_DEFS.ID = CD.DEFID and CD.FILEPATH = ? ";
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, fullPath);
			// The result is read back through getResultSet rather than from the return value of
			// executeQuery.
			stmt.executeQuery();
			rs = stmt.getResultSet();
			while(rs.next()){
				CustomizationInfo info = new CustomizationInfo();
				info.setCustomDefinitionId(rs.getInt(1));
				info.setSourceXPath(rs.getString(2));
				info.setName(rs.getString(3));
				info.setValueType(rs.getString(4));
				info.setDataValue(rs.getString(5));				
				custInfo.add(info);
			}
		}catch(Exception ex){
			LOG.error(ex);
			// The exception is logged here and rethrown unchanged, so callers may log it a second
			// time.
			throw ex;
		}finally{
			 // Runs on success and on failure, so the connection goes back to the pool either way.
			 XMIIDataSource.close(connection, stmt, rs);
		}		
		return custInfo;
	}

	/**
	 * Sets customization info for a given file path.
	 * 
	 * @param filePath
	 * @param info
	 * @throws Exception
	 */
	public static void setCustomizationInfo(String filePath, List<CustomizationInfo> info) throws Exception {
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			connection = XMIIDataSource.getConnection();
			// The delete and the inserts that follow share one transaction, so a failed insert
			// also rolls back the delete and the old rows stay.
			connection.setAutoCommit(false);
			String sql = "delete from xmii_custom_data "+ " where FILEPATH = ?";
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, filePath);
			int rowcount = stmt.executeUpdate();
			if(LOG.isDebugEnabled()){
				LOG.debug("setCustomizationInfo: " + filePath + ", " + rowcount + " rows deleted");
			}
			// A null list only clears the path, and the delete still has to be committed. An empty
			// list reaches the same commit through the loop.
			if(info == null){ connection.commit(); return; }
			
			rowcount = 0;
			for (CustomizationInfo custInfo : info) {
				sql = " insert into XMII_CUSTOM_DATA " + " (FILEPATH, DEFID, DATAVALUE)  VALUES " + " (?, ?, ?)";
				// The previous statement is closed before a new one is prepared on each pass, and
				// only the last one is held in stmt for the close in finally.
				stmt.close();
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, filePath);
				stmt.setInt(2, custInfo.getCustomDefinitionId());
				stmt.setString(3, custInfo.getDataValue());
				rowcount += stmt.executeUpdate();
			}
			if(LOG.isDebugEnabled()){
				LOG.debug("setCustomizationInfo: " + filePath + ", " + rowcount + " rows added");
			}
			connection.commit();
		}catch(Exception ex){
			LOG.error(ex);
			// Rollback runs only when a connection was obtained. If rollback itself throws, that
			// exception replaces the original one.
			if (connection != null) {connection.rollback(); }
			throw ex;
		}finally{
			 XMIIDataSource.close(connection, stmt, rs);
		}		
	}

	/**
	 * Removes customization info for a given file path.
	 * 
	 * @param filePath
	 * @throws Exception
	 */
	public static void clearCustomizationInfo(String filePath) throws Exception {
		Connection connection = null;
		PreparedStatement stmt = null;
		try {
			// No transaction is opened here, so the delete relies on the connection's default
			// commit mode.
			connection = XMIIDataSource.getConnection();
			String sql = "delete from xmii_custom_data " + 
					"  where FILEPATH = ?";	
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, filePath);
			int rowcount = stmt.executeUpdate();
			if(LOG.isDebugEnabled()){
				LOG.debug("clearCustomizationInfo: " + filePath + ", " + rowcount + " rows deleted");				
			}
		}catch(Exception ex){
			LOG.error(ex);
			throw ex;
		}finally{
			XMIIDataSource.close(connection, stmt);
		}
		
	}
	 
}
