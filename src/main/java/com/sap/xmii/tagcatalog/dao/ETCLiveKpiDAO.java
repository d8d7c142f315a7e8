/*
 * Keeps one database table per KPI, with one row per tag that holds the tag id and that tag's
 * dimension values. updateTable resolves the table name through getTableName (XMII_KPI_TBS) and
 * creates the table from the tag's dimensions if it is missing. It then replaces the tag's row and
 * records the active table name. deleteRecord removes a tag's row, and once the table is empty it
 * drops the table and clears the recorded name. Most helpers open their own pooled connection, and
 * several resolve the table name again on each call. The static tableNameCollection is shared by
 * all callers.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbObjectSqlStatements;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.RuntimeTableFriendTools;
import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.NativeSQLAccess;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.util.ETCKpiUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class ETCLiveKpiDAO {
	private static Logger LOG = new Logger(ETCLiveKpiDAO.class);
	
    /**
     * Names are added here after a successful tag or row check against a table and removed after a
     * successful drop; Vector is synchronized, so concurrent static calls can update it.
     */
    private static Vector<String> tableNameCollection = new Vector<String>();


	/**
	 * Update an associate table for Tag
	 * */
	public static void updateTable(Tag tag,String kpiFullPath) throws  SQLException, ETCValidationException {
		// The order of steps matters: dimensions get their mapped field names before the table is
		// built from them, the table must exist before checkTagExisted queries it, and the old row
		// is deleted before the insert so a tag keeps a single row.
		Connection connection = null;
        try {
            connection = XMIIDataSource.getConnection();
            // generateDimension fills mapped field names and lengths into the tag's own dimension
            // objects, and these are then used for both table creation and the insert.
            List<ETCKpiDimension> dimList = generateDimension(tag,kpiFullPath);
            // A null result (no XMII_KPI_TBS row matches) makes checkTableExists throw
            // ETCValidationException with "Invalid Table Name".
            String tableName = getTableName(kpiFullPath);
            if (!checkTableExists(tableName)) {
                createDatasetTable(connection, tableName, dimList);
            }
            if (checkTagExisted(connection,tag,kpiFullPath)) {
            	deleteRecord(connection,tag,kpiFullPath);
            }
            // With an empty path no row is inserted, but the table name update below still runs.
            if (!StringUtil.isNullOrEmpty(kpiFullPath))
            	insertRecord(connection,tag,dimList,tableName);
            // Storing the name in TAG_KPI_TABLE_ACT makes later getTableName calls return it
            // directly instead of deriving it from GEN_TABLE_NAME.
            updateTableName(tableName,kpiFullPath);
            
        } catch (SQLException e) {
        	throw e;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to update the tag, " + e.getMessage());
        } catch (ETCValidationException e) {
        	throw e;
        } finally {
        	// A close failure is logged and rethrown, and it replaces any exception already
        	// leaving the try block.
        	try {
        		if (connection != null)
        			connection.close();
        	} catch (SQLException ex) {
        		LOG.error("Error while close the connection" + ex);
        		throw ex;  		
        	}
        }
    }

    /**
     * Runs in its own JTA transaction on a separate connection and rolls back on either failure;
     * passing null for tableName clears TAG_KPI_TABLE_ACT, which deleteRecord relies on.
     */
    private static void updateTableName(String tableName,String kpiFullPath) throws SQLException {
    	
    	Connection conn = null;
        PreparedStatement pstmt = null;
        
        JTAHandler trans = new JTAHandler();

        try {
        	trans.begin();
        	conn = XMIIDataSource.getConnection();
        	
        	StringBuffer statement = new StringBuffer("UPDATE XMII_KPI_TBS SET TAG_KPI_TABLE_ACT = ? WHERE FULL_KPI_PATH LIKE ?");
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setString(1,tableName);
            // The path is bound as a LIKE pattern, so any % or _ characters in it act as wildcards
            // and can update more than one row.
            pstmt.setString(2,kpiFullPath);
            pstmt.executeUpdate();
            
            trans.commit();
        } catch (ServiceLocatorException e) {
        	trans.rollback();
        	LOG.error("Unable to connect to dataSource", e);
        	throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
        	trans.rollback();
        	LOG.error("Error while update Kpi table name in table" + t);
        	throw t;
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }

    /**
     * Builds a DbTable description from the dimensions and serializes it to XML, then asks
     * RuntimeTableFriendTools to create the table from that XML. If that block fails in any way,
     * the JDD DDL path is used instead.
     */
    public static void createDatasetTable(Connection connection, String tableName, List<ETCKpiDimension> dimension) throws ETCValidationException {
        try {
            StringWriter swriter = new StringWriter();
            String strVal = null;
            FriendTools friendTool = null;
            InputStream inputStream = null;
            
            DbTable dbTable = ETCKpiUtil.buildDbTableXML(connection, dimension, tableName, false, false);
            
            // The XML text is kept in strVal because the fallback path stores it in
            // BC_DDDBTABLERT.
            dbTable.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
            
            strVal = swriter.toString();
            
            // Create stream from string
            inputStream = new ByteArrayInputStream(strVal.getBytes("UTF-8"));

            // Start with friend tools
            boolean isInitialized = false;
            try {
                friendTool = new RuntimeTableFriendTools(connection);
                isInitialized = true;
                boolean isCreated = friendTool.createTable(tableName, inputStream);

                if (!isCreated) {
                    throw new ETCValidationException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
                }
            } catch (Throwable e) {
                // Any Throwable lands here, including the ETCValidationException thrown just above
                // when createTable returns false, so that case also falls through to the JDD path
                // instead of reaching the caller.
                isInitialized = false;
            }

            if (!isInitialized) {
                // Fall back to creating the table directly via JDD
                DbFactory factory = new DbFactory(connection);

                // DDL comes from the same DbTable used for the XML, so both paths describe the
                // same columns.
                DbObjectSqlStatements statements = dbTable.getDdlStatementsForCreate();

                statements.exec(factory);

                // Update BC_DDDBTABLERT table with new record
                updateSystemTable(connection, tableName, strVal, "T");
            }
        } catch (SQLException e) {
            LOG.error(e);
            throw new ETCValidationException("COULD_NOT_CREATE_DATASET", e);
        } catch (ETCValidationException e) {
            LOG.error(e);
            throw e;
        } catch (JddRuntimeException e) {
            LOG.error(e);
            throw new ETCValidationException("COULD_NOT_CREATE_DATASET_ARG", e);
        } catch (Exception e) {
            LOG.error(e);
            throw new ETCValidationException("COULD_NOT_CREATE_DATASET", e);
        }
    }
    
    public static boolean checkTableExists(String tableName) throws ETCValidationException {
        Connection connection = null;
        boolean tableExists = true;
        try {
            // The connection is opened before the name is validated, so an empty name still opens
            // and then closes a connection before the exception is converted to
            // "COULD_NOT_CHECK_DATASET".
            connection = XMIIDataSource.getConnection();
            
            if (StringUtil.isNullOrEmpty(tableName)) {
                throw new ETCValidationException("Invalid Table Name");
            }

            // The private overload reports a missing table as false rather than throwing; only an
            // empty name or a connection failure ends up as an exception here.
            tableExists = checkTableExists(connection, tableName);

        } catch (SQLException e) {
            LOG.error(e);
            throw new ETCValidationException("COULD_NOT_CHECK_DATASET", e);
        } catch (Exception e) {
            LOG.error(e);
            throw new ETCValidationException("COULD_NOT_CHECK_DATASET", e);
        } finally {
            // Close failures are only logged so that they do not hide the result.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOG.error("Could Not Close SQL Object", e);
                }
            }
        }
        return tableExists;

    }
    
    /**
     * Delete Record from Database by Tag Object
     * Check Table Record after Delete, if no record, delete table
     * @param kpiFullPath
     * @throws SQLException
     */
    public static void deleteRecord(Tag tag,String kpiFullPath) throws SQLException {  	
        // Deletes the row first, then checks whether the table still has rows; an empty table is
        // dropped and its recorded name cleared, so the next getTableName derives the name from
        // GEN_TABLE_NAME again.
        Connection conn = null;
        try {
        	conn = XMIIDataSource.getConnection();
        	deleteRecord(conn, tag, kpiFullPath);
        	String tableName = getTableName(kpiFullPath);
        	// checkTableWithRecords needs a non-null name; a path with no XMII_KPI_TBS row leads
        	// to a failing query that is rethrown as SQLException.
        	if (!checkTableWithRecords(conn,tableName)){
        		dropTable(conn, tableName);
        		updateTableName(null,kpiFullPath);
        	}			
        } catch (SQLException e) {
        	throw e;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }  catch (Exception e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
    }
    
    public static void dropTable(String kpiFullPath) throws SQLException{ 
    	// The name is resolved outside the try block, so a lookup failure reaches the caller,
    	// while drop failures below are only logged.
    	String tableName = getTableName(kpiFullPath);  	
        Connection conn = null;
        try {
            conn = XMIIDataSource.getConnection();
            // Unlike deleteRecord, this path leaves TAG_KPI_TABLE_ACT unchanged.
            dropTable(conn, tableName);
        } catch (SQLException e) {
        	throw e;
        } catch (ServiceLocatorException e) {
        	LOG.error("Could not drop table", e);
        } catch (Exception e) {
            LOG.error("Could not drop table", e);
        } finally {
        	try {
        		if (conn != null)
        			conn.close();
        	} catch (SQLException e) {}
        }	
    }
    
    /**
     * Returns null when StringUtil.isNull rejects the path or no row matches; if several rows
     * match the LIKE pattern, only the first one read is used.
     */
    public static String getTableName(String kpiFullPath) throws SQLException {
    	Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String tableName = null;

        StringBuffer sql = new StringBuffer();
        
        if (!StringUtil.isNull(kpiFullPath)) {
            try {
                conn = XMIIDataSource.getConnection();
                
                sql = new StringBuffer("SELECT GEN_TABLE_NAME, TAG_KPI_TABLE_ACT FROM XMII_KPI_TBS WHERE FULL_KPI_PATH LIKE ?");

                pstmt = conn.prepareStatement(sql.toString());
                pstmt.setString(1, kpiFullPath);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                	// A non-empty TAG_KPI_TABLE_ACT takes precedence; the generated name is only a
                	// fallback.
                	if (StringUtil.isNullOrEmpty(rs.getString(2))){
                		// Derive the name from the generated table name
                		tableName = rs.getString(1);
                		// Example: GEN_TABLE_NAME "MIIG_ORDERS" loses its first "MIIG_" to become
                		// "ORDERS", and then becomes "MIIG_ZORDERS"; a name without that prefix is
                		// just prefixed, so "ABC" becomes "MIIG_ZABC".
                		tableName = tableName.replaceFirst("MIIG_","");
                		tableName = "MIIG_Z"+tableName;
                	} else
                		tableName = rs.getString(2);
        			pstmt.close();
                }
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } catch (SQLException t) {
                LOG.error("Error while tabel name for KPI "+t);
                throw t;
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }
        }

       return tableName;
    }
	
    //delete Record by tag id
	private static boolean deleteRecord(Connection connection, Tag tag, String kpiFullPath) throws SQLException {
		PreparedStatement stmt = null;
		boolean deleteResult = false;
		try {
	       	String tableName = getTableName(kpiFullPath);			        		        
	        if (!StringUtil.isNullOrEmpty(tableName)){
	        	if (connection == null)
	        		connection = XMIIDataSource.getConnection();
	        	
	            StringBuffer sql = new StringBuffer();
	            
	            sql.append("DELETE FROM ").append(tableName);
	            sql.append(" WHERE TAGID = ?");

	            stmt = connection.prepareStatement(sql.toString());

	            stmt.setLong(1, tag.getId());

	            stmt.executeUpdate();
	            
	            deleteResult = true;
	        }
		} catch (SQLException e) {
		        throw e;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            // A null connection is passed so that only the statement is closed and the caller's
            // connection stays open for its later steps.
            XMIIDataSource.close(null, stmt);
        }
		return deleteResult;
	}
	
	//Insert new record into table according to kpiPath
	private static void insertRecord(Connection connection,Tag tag, List<ETCKpiDimension> dimList,String tableName) throws SQLException {
        PreparedStatement stmt = null;

        try {

            String sql = ETCKpiUtil.buildInsertSQL(tableName, dimList,false);
            stmt = connection.prepareStatement(sql);
                        
            int count = 0;
            count++;
            stmt.setLong(count, tag.getId());
            
            for (int i = 0; i < dimList.size(); i++) {
            	// Both branches advance count so positions stay aligned; for example, values "A"
            	// and "" with tag id 7 bind (7, "A", null).
            	if (!StringUtil.isNullOrEmpty(dimList.get(i).getValue())){
            		count++;
            		stmt.setString(count, dimList.get(i).getValue());
            	}
            	else {
            		count++;
            		stmt.setString(count, null);
            	}
            }
            
            stmt.executeUpdate();
        } catch (ETCValidationException e) {
            LOG.error("Unable to connect to datasource "+e.getMessage(), e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            throw e;
        } finally {
            XMIIDataSource.close(null, stmt);
        }

    }
	
	
    /**
     * Checks whether the given table exists or not.
     * 
     * @param connection
     *            Connection to Transactional DB
     * @param tableName
     *            Name the logical table
     * @return <code>true</code> if table was found; <code>false</code> if not.
     * @throws ETCValidationException
     *             If no table name is given
     */
    private static boolean checkTableExists(Connection connection, String tableName) throws ETCValidationException {
        // Existence is inferred only from whether the probe query built by
        // buildCheckTableExistOpenSQL executes without error.
        if (StringUtil.isNullOrEmpty(tableName)) {
            throw new ETCValidationException("NO_TABLE_DEFINED");
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            DatabaseMetaData md = connection.getMetaData();
            String productName = md.getDatabaseProductName();
            if (productName == null) {
                LOG.warn("Could Not Determine DB Product Name");
                productName = "";
            }
            
            String sql = ETCKpiUtil.buildCheckTableExistOpenSQL(tableName);
            
            stmt = connection.prepareStatement(sql);
            rs = stmt.executeQuery();

            // The result set is not read; reaching this line is enough to return true.
            return true;
        } catch (IllegalStateException ex) {
            LOG.error("Error on table check: " + ex.getMessage(), ex);
            return false;
        } catch (Exception ex) {
            LOG.debug("checkTableExists failed", ex);
            return false;
        } finally {
            XMIIDataSource.close(null, stmt, rs);
        }
    }
    
    //Get tag namespace list by kpi definition path
    public static List<String> getTagWithKpi(String kpiPath) throws SQLException{
    	List<String> resultList = new ArrayList<String>();
    	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            if (conn == null)
                conn = XMIIDataSource.getConnection();

            StringBuffer sql = new StringBuffer();
            
            sql.append("SELECT NAMESPACE FROM XMII_TAG_ACT WHERE FULL_KPI_PATH LIKE ? ");

            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, kpiPath);

            rs = stmt.executeQuery();

            while (rs.next()) {
                String tagNameSpace = rs.getString(1);
                resultList.add(tagNameSpace);
            }
        } catch (SQLException e) {
        	throw e;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        
    	return resultList;
    }
    
    /**
     * Returns the tag's own list (possibly null or empty), enriched in place by matching each
     * dimension name to an attribute of the KPI definition.
     */
    private static List<ETCKpiDimension> generateDimension(Tag tag, String kpiFullPath) {
		List<ETCKpiDimension> dimList = tag.getKpiDimensions();
		if (dimList != null && dimList.size()>0){
			try {
				Map<String, MDOAttribute> dimAttrMap = KPIMonitorManager.getDimensionsAttributeFromDefinition(kpiFullPath);
				for (int i=0; i<dimList.size();i++){
					String key = dimList.get(i).getName();
					MDOAttribute attr = dimAttrMap.get(key);
					dimList.get(i).setMappedFieldName(attr.getMappedFieldName());
					dimList.get(i).setValueLength(attr.getLength());
				}
			} catch (KPIMonitorRuntimeException e) {
				LOG.error("Unable to KPI definition",e);
			}
		}
		return dimList;
	}
    

	/**
	 * Drops the given table from underlying database.
	 * @param connection connection
	 * @param tableName name of the table
	 * @throws ETCValidationException if no table is defined
	 * @throws Exception if underlying table could not be dropped
	 */
    protected static void dropTable(Connection connection, String tableName) throws Exception {
        if (StringUtil.isNullOrEmpty(tableName)) {
            throw new ETCValidationException("NO_TABLE_DEFINED");
        }
        
        // Friend tools are tried first; any Throwable there switches to the native path, which
        // drops the table, removes its BC_DDDBTABLERT entry and invalidates the Open SQL cache;
        // both paths remove the name from tableNameCollection.
        boolean isSuccess = false;
        try {
            FriendTools friendTool = new RuntimeTableFriendTools(connection);
            friendTool.dropTable(tableName);
            isSuccess = true;
            tableNameCollection.remove(tableName);
        } catch (Throwable ex) {
            isSuccess = false;
        }

        if (!isSuccess) {
            Statement stmt = null;
            PreparedStatement pStmt = null;
            try {
                // Fall back to native SQL access
                stmt = NativeSQLAccess.createNativeStatement(connection);
                // The name is concatenated into native DDL, since identifiers cannot be bound.
                String sql = "DROP TABLE " + tableName;
                stmt.executeUpdate(sql);
                stmt.close();

                sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
                pStmt = connection.prepareStatement(sql);
                // Upper-casing with Locale.ENGLISH keeps the result independent of the default
                // locale, for example the Turkish dotless i.
                pStmt.setString(1, tableName.toUpperCase(Locale.ENGLISH));
                pStmt.executeUpdate();
                pStmt.close();
                tableNameCollection.remove(tableName);
                // Invalidate the Open SQL Cache
                invalidateOpenSQLCache(connection, tableName);
            } catch (Exception ex) {
                LOG.error("COULD_NOT_DROP_TABLE " + tableName);
                throw ex;
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }

                    if (pStmt != null) {
                        pStmt.close();
                    }

                } catch (SQLException e) {
                    // ignore
                }
            }
        }
    }
    
	/**
	 * Invalidates the Open SQL Cache. Reflection is used to call
	 * OpenSQLServices.invalidateTable.
	 * @param connection the connection
	 * @param MDOTableName the table name
	 * @throws ClassNotFoundException if class not found
	 * @throws NoSuchMethodException if method not found
	 * @throws IllegalAccessException if access method fails
	 * @throws InvocationTargetException if method invocation fails
	 */
    protected static void invalidateOpenSQLCache(Connection connection, String MDOTableName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // The class is loaded by name at runtime, and the static method is invoked with a null
        // target; reflection exceptions propagate to dropTable's catch.
        Class services = Class.forName("com.sap.sql.services.OpenSQLServices");
        Method method = services.getMethod("invalidateTable", new Class[] { java.sql.Connection.class, String.class });
        method.invoke(null, new Object[] { connection, MDOTableName.toUpperCase(Locale.ENGLISH) });
    }
    
	/**
	 * Update the BC_DDDBTABLERT-Table. The insert is done via NativeSQLAccess.
	 * @param connection connection
	 * @param MDOTableName table name
	 * @param strVal XML content of DBTable object
	 * @param objectType object type, e.g. "T" for Table
	 * @throws Exception
	 */
    protected static void updateSystemTable(Connection connection, String MDOTableName, String strVal, String objectType) throws Exception {
        // Deletes any existing BC_DDDBTABLERT rows for the name and then inserts one new row, so
        // repeated creation does not add duplicates; nothing here commits or rolls back.
        PreparedStatement pStmt = null;
        PreparedStatement statement = null;

        try {
            // Delete all entries from BC_DDDBTABLERT with this table name
            String sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
            pStmt = connection.prepareStatement(sql);
            pStmt.setString(1, MDOTableName.toUpperCase(Locale.ENGLISH));
            pStmt.executeUpdate();

            String insertStatment = ETCKpiUtil.getInsertSQLForOpenSqlSystemTable();

            // Positions 1 to 5 must match the column order of getInsertSQLForOpenSqlSystemTable:
            // name, "*", current time in milliseconds, object type and the XML.
            statement = NativeSQLAccess.prepareNativeStatement(connection, insertStatment);
            statement.setString(1, MDOTableName);
            statement.setString(2, "*");
            statement.setObject(3, new Long(System.currentTimeMillis()));
            statement.setString(4, objectType);
            // The stream length is the character count of the XML, which matches the
            // StringReader's content.
            statement.setCharacterStream(5, new StringReader(strVal), strVal.length());

            statement.executeUpdate();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }

                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
                // ignore
            }
        }
    }

	//check tag record existed in table
	private static boolean checkTagExisted(Connection connection, Tag tag, String kpiFullPath) throws SQLException{
        // Returns true if any row holds the tag id; the table must already exist, which
        // updateTable ensures by creating it first, otherwise the query fails and the SQLException
        // is rethrown.
        PreparedStatement pStmt = null;
        boolean result = false;
        ResultSet rs = null;
        
        try{
            StringBuffer sql = new StringBuffer();
            // The table name is resolved again here with a fresh lookup rather than being passed
            // in by the caller.
            String tableName = getTableName(kpiFullPath);
            sql.append("SELECT TAGID FROM ").append(tableName);
            sql.append(" WHERE TAGID = ?");
            
            pStmt = connection.prepareStatement(sql.toString());
            pStmt.setLong(1, tag.getId());
            
            rs = pStmt.executeQuery();
            if (rs.next()) {
                result = true;
            }
            // Only reached when the query succeeds, so only names of tables that can be queried
            // are recorded.
            tableNameCollection.add(tableName);
            }catch (SQLException e) {
		        LOG.error("Error while select tag id in table" + e);
		        throw e;
            } finally  {
                XMIIDataSource.close(null, pStmt);
            }        
        return result;
    }
	
    // check table if there are any records
    // return true if there are record in table
    // return false if no record in table
	private static boolean checkTableWithRecords(Connection connection, String tableName) throws SQLException {
		// Reads only the first row of SELECT *, which is enough to tell whether the table is
		// empty.
		boolean result = false;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {

			StringBuffer sql = new StringBuffer("SELECT * FROM ").append(tableName);
			pStmt = connection.prepareStatement(sql.toString());

			rs = pStmt.executeQuery();

			if (rs.next()) {
                result = true;
            }
			// The name is recorded even when the table is empty and about to be dropped, after
			// which dropTable removes it again.
			tableNameCollection.add(tableName);

		} catch (SQLException e) {
			LOG.error("Error while select table" + e);
            throw e;
		} finally {
			XMIIDataSource.close(null, pStmt);
		}

		return result;
	}


    
}
